package kd.bos.workflow.bpmn.graph.codec;

import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.FlowNode;
import kd.bos.workflow.bpmn.model.SequenceFlow;

/** Stand-in for the designer's graph codec: a BPMN model as the graph XML the designer draws (a cell per element). */
public class GraphCodecUtils {

	public static String convertBpmnModelToXML(BpmnModel bpmnModel) {
		StringBuilder xml = new StringBuilder("<mxGraphModel><root><mxCell id=\"0\"/><mxCell id=\"1\" parent=\"0\"/>");
		for (FlowElement element : bpmnModel.getMainProcess().getFlowElements()) {
			xml.append("<mxCell id=\"").append(text(element.getId())).append("\" value=\"").append(text(element.getName()))
					.append("\" parent=\"1\"");
			if (element instanceof SequenceFlow) {
				SequenceFlow flow = (SequenceFlow) element;
				xml.append(" style=\"SequenceFlow\" edge=\"1\" source=\"").append(text(flow.getSourceRef()))
						.append("\" target=\"").append(text(flow.getTargetRef())).append("\"");
			} else {
				xml.append(" style=\"").append(text(((FlowNode) element).getType())).append("\" vertex=\"1\"");
			}
			xml.append("/>");
		}
		return xml.append("</root></mxGraphModel>").toString();
	}

	private static String text(String value) {
		return value == null ? "" : value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
}
