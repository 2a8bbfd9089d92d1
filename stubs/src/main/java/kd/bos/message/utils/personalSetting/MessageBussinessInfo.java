package kd.bos.message.utils.personalSetting;

/** Stand-in for the message centre's business MQ message: a type number and its data. */
public class MessageBussinessInfo {

	public enum Type {
		CORRECTAllQUANTITYSUMMARY, UPDATEPERSONALSETTINGDATAIDSCACHE, ASYNCSAVEMESSAGE, ASYNCMOVERECEIVERWHENDELETEMSG,
		RECORDREADTIME, DEALMESSAGE;

		public String getNumber() {
			return name();
		}
	}

	private String type;
	private Object data;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "MessageBussinessInfo{type=" + type + ", data=" + data + "}";
	}
}
