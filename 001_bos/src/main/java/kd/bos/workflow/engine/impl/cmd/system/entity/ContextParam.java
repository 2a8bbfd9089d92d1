/*
 * Holds request-context values as a bean that Jackson maps from JSON, with value equality over all
 * seven fields, so two instances carrying the same context compare equal and hash alike.
 */
package kd.bos.workflow.engine.impl.cmd.system.entity;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;

/**
 * 对应上下文RequestContext的entity
 */
public class ContextParam {
	@JsonProperty("clientFullContextPath")
	private String clientFullContextPath;
	@JsonProperty("clientUrl")
	private String clientUrl;
	@JsonProperty("unitTest")
	private boolean unittest;
	private String client;
	@JsonProperty("userName")
	private String username;
	@JsonProperty("userId")
	private String userid;
	@JsonProperty("orgId")
	private int orgId;

	public ContextParam() {

	}

	@Override
	public String toString() {
		// Labels the text RequestContext rather than the class name; the four string fields are
		// quoted, while the boolean and the int are printed bare.
		return "RequestContext{" + "clientFullContextPath='" + clientFullContextPath + '\'' + ", clientUrl='"
				+ clientUrl + '\'' + ", unittest=" + unittest + ", client='" + client + '\'' + ", username='" + username
				+ '\'' + ", userid='" + userid + '\'' + ", orgId=" + orgId + '}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof ContextParam))
			return false;
		ContextParam that = (ContextParam) o;
		// The boolean and the int are compared with ==; the five strings use Objects.equal, which
		// treats two nulls as equal and a null against a value as unequal.
		return isUnittest() == that.isUnittest() && getOrgId() == that.getOrgId()
				&& Objects.equal(getClientFullContextPath(), that.getClientFullContextPath())
				&& Objects.equal(getClientUrl(), that.getClientUrl()) && Objects.equal(getClient(), that.getClient())
				&& Objects.equal(getUsername(), that.getUsername()) && Objects.equal(getUserid(), that.getUserid());
	}

	@Override
	public int hashCode() {
		// Hashes exactly the seven values equals compares, which keeps hashCode consistent with
		// equals when the object is used as a map key or set member.
		return Objects.hashCode(getClientFullContextPath(), getClientUrl(), isUnittest(), getClient(), getUsername(),
				getUserid(), getOrgId());
	}

	public String getClientFullContextPath() {
		return clientFullContextPath;
	}

	public void setClientFullContextPath(String clientFullContextPath) {
		this.clientFullContextPath = clientFullContextPath;
	}

	public String getClientUrl() {
		return clientUrl;
	}

	public void setClientUrl(String clientUrl) {
		this.clientUrl = clientUrl;
	}

	public boolean isUnittest() {
		return unittest;
	}

	public void setUnittest(boolean unittest) {
		this.unittest = unittest;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public int getOrgId() {
		return orgId;
	}

	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}
}
