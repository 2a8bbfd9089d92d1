package kd.bos.workflow.engine.dynprocess;

import java.util.List;

/** Stand-in for the engine's state of a joint audit: the votes given and the counts of voters. */
public class JointResultInfo {
	private final List<JointAuditInfo> aduitInfo;
	private final int allVoteNumbers;

	public JointResultInfo(List<JointAuditInfo> aduitInfo, int allVoteNumbers) {
		this.aduitInfo = aduitInfo;
		this.allVoteNumbers = allVoteNumbers;
	}

	public List<JointAuditInfo> getAduitInfo() {
		return aduitInfo;
	}

	public int getAllVoteNumbers() {
		return allVoteNumbers;
	}

	public int getCompletedVoteNumbers() {
		return aduitInfo.size();
	}

	public int getUncompletedVoteNumbers() {
		return allVoteNumbers - aduitInfo.size();
	}
}
