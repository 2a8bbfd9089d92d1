/*
 * Logs the custom variables carried by an event-center event: the variables string is parsed as a
 * JSON object and printed back as compact JSON. Null variables are skipped, parse errors are
 * caught and logged, and the method always returns null.
 */
package kd.bos.workflow.testing;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/*
说明：事件中心打印传递自定义参数
 */
public class BecTestPluginGetParams implements IEventServicePlugin {
    protected static Log logger = LogFactory.getLog(BecTestPluginGetParams.class);
    @Override
    public Object handleEvent(KDBizEvent evt) {
        try {
            //获取参数
            String  variables = evt.getVariables();
            if(variables!=null){
                JSONObject paramObject =  JSON.parseObject(variables);
                if (paramObject!=null){
                    logger.info(String.format("插件参数打印:%s",paramObject.toJSONString()));
                }
            }
        }catch (Exception e){
            logger.info("插件参数打印错误");
        }
        return null;
    }
}
