/*
 * Reports, per module, whether an effective customer exists: total 1 if a qualifying row is found,
 * otherwise 0. fetch picks a top-1 existence query by dimension value. For wf it looks for an
 * enabled audit flow other than freeflowtpl, for bpm an enabled business flow, and for bec any job
 * record. It then runs the query and returns a single IndicatorInfo. The nested
 * EffectiveCustomerType ties each module number to the display name used by getDimName.
 */
package kd.bos.workflow.devops.statisticalanalysis.datagathers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.workflow.devopos.info.IndicatorInfo;
import kd.bos.workflow.engine.MultiLangEnumBridge;
import kd.bos.workflow.engine.WfUtils;

/**
 * 有效客户数量采集
 *
 */

public class EffectiveCustomerCapture extends AbstractSqlCapture {

	public static final String NUMBER = "effectiveCustomer";

	@Override
	public List<IndicatorInfo> fetch(String number, String dimValue) {
		List<IndicatorInfo> list = new ArrayList<>(1);
		String sql = null;
		// Matching here ignores case, so "WF" selects the workflow query, whereas the getDimName
		// lookup is case-sensitive.
		if(EffectiveCustomerType.WORKFLOWEFFECTIVECUSTOMER.getNumber().equalsIgnoreCase(dimValue)){
			//有效客户数——工作流采集逻辑
			sql = "select top 1 fid id from t_wf_procdef where ftype = 'AuditFlow' and fenable = 'enable' and fkey != 'freeflowtpl'";
		} else if(EffectiveCustomerType.BIZFLOWEFFECTIVECUSTOMER.getNumber().equalsIgnoreCase(dimValue)){
			//有效客户数——业务流采集逻辑
			sql = "select top 1 fid id from t_wf_procdef where ftype = 'BizFlow' and fenable = 'enable'";
		} else if(EffectiveCustomerType.BECEFFECTIVECUSTOMER.getNumber().equalsIgnoreCase(dimValue)){
			//有效客户数——事件中心采集逻辑
			sql = "select top 1 fid id from t_evt_jobrecord";
		}
		IndicatorInfo indicatorInfo = build(number, dimValue);
		// Starts at 0, so an empty result reports no effective customer.
		indicatorInfo.setTotal(0L);
		try (DataSet ds = DB.queryDataSet("workflow_EffectiveCustomerCapture" , WfUtils.WFS, sql)) {
			// Only the first row is examined and the loop always stops after it; a non-null id
			// sets the total to 1. The try-with-resources block closes the DataSet.
			for (Iterator<Row> iter = ds.iterator(); iter.hasNext();) {
				if (iter.next().getLong("id") != null) {
					indicatorInfo.setTotal(1L);
				}
				break;
			}
		}
		list.add(indicatorInfo);
		return list;
	}
	
	@Override
	public ILocaleString getDimName(String type) {
		EffectiveCustomerType customerType = EffectiveCustomerType.getEffectiveCustomerType(type);
		if(customerType != null && customerType.getName() != null){
			return customerType.getName().toLocaleString();
		}
		// An unknown or null type yields an empty LocaleString rather than null.
		return new LocaleString();
	}

	@Override
	public String getDim() {
		return "module";
	}
	
	enum EffectiveCustomerType {
		
		WORKFLOWEFFECTIVECUSTOMER("wf", new MultiLangEnumBridge("工作流有效客户", "EffectiveCustomerCapture_1", "bos-wf-devops")), 
		BIZFLOWEFFECTIVECUSTOMER("bpm", new MultiLangEnumBridge("业务流有效客户", "EffectiveCustomerCapture_2", "bos-wf-devops")), 
		BECEFFECTIVECUSTOMER("bec", new MultiLangEnumBridge("事件中心有效客户", "EffectiveCustomerCapture_3", "bos-wf-devops"));
		
		EffectiveCustomerType(String number, MultiLangEnumBridge name){
			this.number = number;
			this.name = name;
		}

		String number;

		MultiLangEnumBridge name;

		public String getNumber() {
			return number;
		}

		public MultiLangEnumBridge getName() {
			return name;
		}
		
		/**
		 * Exact, case-sensitive lookup by module number; returns null when nothing matches.
		 */
		public static EffectiveCustomerType getEffectiveCustomerType(String number) {
			return Stream.of(EffectiveCustomerType.values()).filter(each -> (each.getNumber().equals(number))).findFirst()
					.orElse(null);
		}
	}

}
