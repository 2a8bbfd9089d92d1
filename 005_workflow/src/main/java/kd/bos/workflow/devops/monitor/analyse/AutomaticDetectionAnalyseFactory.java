/*
 * Maps a detection parser type string to a new analyser through one shared factory object. Only
 * the MQ-and-schedule type is recognised; any other value ends in ClassNotFoundException.
 */
package kd.bos.workflow.devops.monitor.analyse;

import kd.bos.workflow.devops.enums.AutomaticDetectionParserType;
import kd.bos.workflow.devops.monitor.analyse.impl.MqAndScheduleParser;

/**
 *自动探测规则解析器工厂
 */
public class AutomaticDetectionAnalyseFactory {
    private static AutomaticDetectionAnalyseFactory instance = new AutomaticDetectionAnalyseFactory();

    protected AutomaticDetectionAnalyseFactory() {
    }

    public static AutomaticDetectionAnalyseFactory getInstance() {
        return instance;
    }

    public IAutomaticDetectionAnalyse createAutomaticDetectionAnalyse(String type) throws ClassNotFoundException {

        // MQ 解析器
        if (AutomaticDetectionParserType.MQANDSCHEDULEPARSER.getType().equals(type)) {
            // A new parser is built on each call, so analyses share no parser instance.
            return new MqAndScheduleParser();
        }

        throw new ClassNotFoundException("TaskExtendFieldsFactory_createTaskExtendFieldsDataSource: class not found");
    }
}
