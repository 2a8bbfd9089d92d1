/*
 * Runs one automatic-detection analysis chosen by type and turns failures into an empty result map
 * instead of an exception. A blank type, an unknown type (ClassNotFoundException from the factory)
 * or any exception thrown while analysing is logged at info level, and each of these cases returns
 * a new empty HashMap.
 */
package kd.bos.workflow.devops.monitor.analyse;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;

public class AutomaticDetectionAnalyseHelper {

    private static Log logger = LogFactory.getLog(AutomaticDetectionAnalyseHelper.class);

    public static Map<String, Object> automaticDetectionParser(String paraserType, Entity entity, Map<String, Object> params) {
        try {

            if (StringUtils.isNotBlank(paraserType)) {
                IAutomaticDetectionAnalyse resolver = AutomaticDetectionAnalyseFactory.getInstance().createAutomaticDetectionAnalyse(paraserType);
                // Null params are replaced by an empty map, so the parser never receives null.
                params = Optional.ofNullable(params).orElseGet(() -> new HashMap<>());
                return resolver.analyse(entity, params);
            }
        } catch (ClassNotFoundException e) {
            // An unknown type is only logged; control then falls through to the empty map at the
            // end.
            logger.info("AutomaticDetectionAnalyseHelper——analyseMqAndSchedule_解析器没有找到:" + paraserType);
        } catch (Exception e) {
            logger.info("AutomaticDetectionAnalyseHelper_analyseMqAndSchedule_解析过程出错，错误原因：" + WfUtils.getExceptionStacktrace(e));
        }
        return new HashMap<>();
    }

}
