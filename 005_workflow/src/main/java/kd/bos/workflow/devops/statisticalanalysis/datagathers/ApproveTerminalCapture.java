/*
 * Operation indicator that counts approvals by the terminal they were submitted through. build
 * turns an approving comment into an indicator keyed by this capture's number, carrying the
 * comment's terminal way, and hands all other entities to the base mapping. getDimName resolves a
 * terminal-way code through the nested enum to a localized label. The dimension key is
 * "terminalway".
 */
package kd.bos.workflow.devops.statisticalanalysis.datagathers;

import java.util.stream.Stream;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.workflow.devopos.info.IndicatorInfo;
import kd.bos.workflow.engine.MultiLangEnumBridge;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;
import kd.bos.workflow.engine.impl.persistence.entity.task.CommentEntity;

public class ApproveTerminalCapture extends AbstractOperationCapture
{
    public static final String NUMBER = "approveTerminal";

    public IndicatorInfo build(Entity entity)
    {
        // Only a comment of type "comment" with decision "approve" produces a terminal indicator.
        // Every other comment, and any other entity, falls through to super.build.
        if ((entity instanceof CommentEntity)) {
            CommentEntity comment = (CommentEntity)entity;
            String terminalWay = comment.getTerminalWay();
            if (("comment".equals(comment.getType())) && ("approve".equals(comment.getDecisionType()))) {
                // The terminal way is passed as read and may be null.
                return new IndicatorInfo("approveTerminal", terminalWay);
            }
        }
        return super.build(entity);
    }

    public ILocaleString getDimName(String type)
    {
        // An unknown or blank code gives an empty LocaleString. For example, "mobile_dd" resolves
        // to the DINGDING label, while "xyz" resolves to an empty one.
        TerminalwayType terminalway = TerminalwayType.getTerminalwayType(type);
        if ((terminalway != null) && (terminalway.getName() != null)) {
            return terminalway.getName().toLocaleString();
        }
        return new LocaleString();
    }

    public String getDim()
    {
        return "terminalway";
    }

    /**
     * Each constant pairs a stored terminal-way code with a multi-language label, its resource key
     * and its resource project.
     */
    static enum TerminalwayType
    {
        WEB("web", new MultiLangEnumBridge("消息中心", "ApproveTerminalCapture_1", "bos-wf-devops")),

        MOBILE("mobile", new MultiLangEnumBridge("流程助手", "ApproveTerminalCapture_2", "bos-wf-devops")),
        BACKGROUND("background", new MultiLangEnumBridge("后台", "ApproveTerminalCapture_3", "bos-wf-devops")),
        API("api", new MultiLangEnumBridge("API", "ApproveTerminalCapture_4", "bos-wf-devops")),
        DINGDING("mobile_dd", new MultiLangEnumBridge("钉钉", "ApproveTerminalCapture_5", "bos-wf-devops")),
        EMAIL("mobile_email", new MultiLangEnumBridge("邮件", "ApproveTerminalCapture_6", "bos-wf-devops")),
        SMS("mobile_sms", new MultiLangEnumBridge("短信", "ApproveTerminalCapture_7", "bos-wf-devops")),
        QYWEIXIN("mobile_wxqyh", new MultiLangEnumBridge("企业微信", "ApproveTerminalCapture_8", "bos-wf-devops")),
        KINGDEE_QYWEIXIN("mobile_kingdee_sky", new MultiLangEnumBridge("公有云企业微信", "ApproveTerminalCapture_9", "bos-wf-devops")),
        WELINK("mobile_wl", new MultiLangEnumBridge("WeLink", "ApproveTerminalCapture_10", "bos-wf-devops")),
        YUNZHIJIA("mobile_yunzhijia", new MultiLangEnumBridge("云之家", "ApproveTerminalCapture_11", "bos-wf-devops")),
        YUNZHIJIAUP("mobile_yunzhijiaup", new MultiLangEnumBridge("新版云之家", "ApproveTerminalCapture_12", "bos-wf-devops")),
        YUNZHIJIAECO("mobile_yunzhijiaeco", new MultiLangEnumBridge("生态云之家", "ApproveTerminalCapture_13", "bos-wf-devops")),
        OTHER("mobile_other", new MultiLangEnumBridge("其它渠道", "ApproveTerminalCapture_14", "bos-wf-devops"));

        String number;
        MultiLangEnumBridge name;

        private TerminalwayType(String number, MultiLangEnumBridge name) { this.number = number;
            this.name = name;
        }

        public String getNumber() {
            return this.number;
        }

        public MultiLangEnumBridge getName()
        {
            return this.name;
        }

        /**
         * A blank code returns null without scanning. Otherwise the values are searched in order
         * with a case-sensitive match, and no match also returns null.
         */
        public static TerminalwayType getTerminalwayType(String number) {
            if (StringUtils.isBlank(number)) {
                return null;
            }
            return Stream.of(values()).filter(each -> each.getNumber().equals(number)).findFirst().orElse(null);
        }
    }
}
