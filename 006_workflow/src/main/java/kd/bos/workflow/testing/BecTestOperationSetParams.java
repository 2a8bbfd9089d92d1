/*
 * Puts four fixed key/value pairs into the operation option's variables when validators are added,
 * where a plugin calling operateOption.getVariables in the same operation can read them. Only the
 * first key's name is logged.
 */
package kd.bos.workflow.testing;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/*
发送参数生成插件
 */
public class BecTestOperationSetParams extends AbstractOperationServicePlugIn {
    private static Log log = LogFactory.getLog(BecTestOperationSetParams.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs e){

        operateOption.setVariableValue("becTestParamsKey1","becTestParamsValue1");
        operateOption.setVariableValue("becTestParamsKey2","becTestParamsValue2");
        operateOption.setVariableValue("becTestParamsKey3","becTestParamsValue3");
        operateOption.setVariableValue("becTestParamsKey4","becTestParamsValue4");
        log.info("becTestParamsKey1");

    }
}
