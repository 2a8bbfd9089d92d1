/*
 * Logs, while an operation's validators are being added, the variables the event center passed
 * into the operation option. A null or empty map gets its own log line, and any exception is
 * caught and logged without detail so the operation goes on.
 */
package kd.bos.workflow.testing;

import java.util.Map;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/*
构建参数打印插件
 */
public class BecTestOperationGetParams extends AbstractOperationServicePlugIn {
    private static Log log = LogFactory.getLog(BecTestOperationGetParams.class);
    @Override
    public void onAddValidators(AddValidatorsEventArgs e){
        try {
            //获取事件中心传递的参数
            Map<String,String>variables = operateOption.getVariables();
            if(variables==null||variables.isEmpty()){
                log.info("事件中心测试操作参数打印参数为空");
                return;

            }
            log.info(String.format("事件中心测试操作参数打印:%s",variables.toString()));
        }catch (Exception ex){
            log.info("事件中心测试操作参数打印错误");
        }
    }
}
