/*
 * Drives the event-definition form: it keeps the event's number, name, source app and parameter
 * rows consistent with the chosen event type, business entity and operation, and it checks
 * everything before a save. Listeners registered up front send toolbar clicks, field clicks,
 * grid-cell clicks and picker opens into the handlers here. Child forms for operations, parameter
 * sets and parameter descriptions return their results through closedCallBack, keyed by action id.
 * A successful save stores the event number in the page cache under the page id. beforeDoOperation
 * reads that cached number to treat later saves on the same page as updates.
 */
package kd.bos.bec.event.formplugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.bec.util.PluginUtil;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.fs.util.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 事件定义界面插件
 */
public class BusinessEventModelPlugin extends AbstractFormPlugin implements ClickListener, CellClickListener,BeforeF7SelectListener {
	/** 参数识别码-自定义 */
	public static final String CUSTOM="custom";
	/** 字段类型 */
	public static final String TYPE="type";
	/** 配置 */
	public static final String CONFIG="config";
	/** 业务操作 */
	public static final String OPERATION="operation";
	/** 业务对象 */
	public static final String ENTITY="entity";
	/** 事件编码 */
	public static final String NUMBER="number";
	/** 操作编码 */
	public static final String OPERNUMBER="opernumber";
	/** 来源应用 */
	public static final String SOURCE="source";
	/** 参数识别码-宇宙 */
	public static final String COSMIC="cosmic";
	/** 数据对象配置名称字段 */
	public static final String CONFIGNAME="configname";
	/** 数据对象配置编码字段*/
	public static final String CONFIGNUMBER="confignumber";
	/** 数据对象配置描述字段*/
	public static final String CONFIGDESCRIPTION="configdescription";
	/** 配置类型*/
	public static final String CONFIGTYPE="configtype";
	/** 保存按钮*/
	public static final String BTNSAVE="btn_save";
	/** 添加按钮*/
	public static final String BTNNEW="btnnew";
	/** 删除按钮*/
	public static final String BTNDEL="btndel";
	/** 自定义参数按钮*/
	public static final String BTNSELECT="btnselect";
	/** 工具条*/
	public static final String ADVCONTOOLBARAP ="advcontoolbarap";
	/** 是否传递*/
	public static final String ISTRANSFER ="istransfer";
	/** 订阅*/
	public static final String EVT_SUBSCRIPTION ="evt_subscription";
	/** 描述*/
	public static final String DESCRIPTION ="description";
	/** 是否自定义*/
	public static final String ISCUSTOM ="iscustom";
	/** 事件名称*/
	public static final String NAME ="name";
	/** 事件*/
	public static final String EVT_EVENT ="evt_event";
	/* 整个提示*/
	public static final String ALLTIPSFLEX ="alltipsflex";
	/* 显示详细提示*/
	public static final String SHOWTIPS ="showtips";
	/* 关闭*/
	public static final String CLOSETIPS ="closetips";
	/* 几条提示*/
	public static final String TEXTMESSAGE ="textmessage";
	/**
	 * Field key that afterBindData and propertyChanged fill with the localized prompt shown next
	 * to the tip text in custom mode.
	 */
	public static final String MESSAGE ="message";
	public static final String ENTITYNUMBER ="entityNumber";
	/* 事件编码*/
	public static final String NUMBERVIEW ="numberview";
	/* 预制数据控制*/
	public static final String ISPREINSDATA ="ispreinsdata";
	/* 操作参数*/
	public static final String PASSOPERPARAM ="passoperparam";
	/**
	 * The first character must be a letter, and the rest may be letters, digits, underscores or
	 * dots. Because the pattern is anchored at both ends, find() acts as a full match. For
	 * example, "sal_order.save1" passes, while "1abc" and "a-b" fail.
	 */
	public static final String PROCESS_NUMBER_REGULAR = "^[A-Za-z][A-Za-z0-9_.]*$";

	/**
	 * Both placeholders are filled with a newline, so the two interface hints show on separate
	 * lines. afterBindData and propertyChanged write this text into the tip field in custom mode.
	 */
	String tips = String.format(ResManager.loadKDString("1、微服务接口：EventServiceHelper.triggerEventSubscribe(String eventNumber, String json)；"
			+" %1$s "+"2、OpenAPI接口：/kapi/app/bec/triggerEvent；"+" %2$s ",
			"BusinessEventModelPlugin_11",
			"bos-bec-formplugin"), "\n", "\n");
	
	/**
	 * Gives the form a fixed localized caption both when it opens for a new event and when it
	 * opens for an existing one.
	 */
	@Override
    public void preOpenForm(PreOpenFormEventArgs e) {
    	// 定义新增更新对象时弹窗的标题
    	FormShowParameter showParameter = (FormShowParameter)e.getSource();
    	showParameter.setCaption(ResManager.loadKDString("事件定义","BusinessEventModelPlugin_0","bos-bec-formplugin"));
    }

	/**
     * 处理选择基础资料时的事件
     */
    public void beforeF7Select(BeforeF7SelectEvent e) {
    	// Registered only on the business-entity field, so only that picker gets this caption.
    	e.getFormShowParameter().setCaption(ResManager.loadKDString("业务对象","BusinessEventModelPlugin_1","bos-bec-formplugin"));
    }
	
	/**
     * 注册各种Listener
     */
    @Override
    public void registerListener(EventObject e) {

        // Routes clicks on these controls to click() and toolbar items to itemClick(). Cell clicks
        // go to cellClick() and entity picker opens go to beforeF7Select().
        addClickListeners(CONFIG, OPERATION,BTNNEW,BTNDEL,BTNSELECT,TYPE,SHOWTIPS,CLOSETIPS,NUMBERVIEW);
        addItemClickListeners(ADVCONTOOLBARAP);

        // Cell clicks on the parameter grid let cellClick() open the description editor.
        EntryGrid entryGrid = this.getView().getControl(CONFIG);
        entryGrid.addCellClickListener(this);

        BasedataEdit fieldEdit = this.getView().getControl(ENTITY);
        fieldEdit.addBeforeF7SelectListener(this);
    }
    
    /**
     * 新增、删除和选择按钮的实现方法。
     * 
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        // The item key decides which button acts, but the guard below runs first for every button.
        String key = evt.getItemKey();
        // 获取参数值
        String type = String.valueOf(this.getModel().getValue(TYPE));

        // 如果选择字区类型为宇宙，且业务对象还没有选择，则给出提示信息
        if (this.getModel().getValue(ENTITY) == null && COSMIC.equals(type)) {

            // In cosmic mode no button works until an entity is chosen, because parameters come
            // from that entity. Custom mode skips this guard.
            this.getView().showTipNotification(ResManager.loadKDString("请先选择业务对象。","BusinessEventModelPlugin_2","bos-bec-formplugin"), 3000);
            return;
        }

        switch (key) {
        case BTNNEW:
            // 新增配置字段
            int row = this.getModel().createNewEntryRow(CONFIG);
            this.getModel().setValue(ISCUSTOM, true, row);
            break;
        case BTNDEL:
            // 删除选中的配置字段
        	EntryGrid grid = this.getView().getControl(CONFIG);
        	// If no rows are selected, the array is empty.
        	int[] delRows = grid.getSelectRows();
        	this.getModel().deleteEntryRows(CONFIG, delRows);
            // 删除后，如果所选的字段类型为宇宙，将配置的行设为不激活
            if (COSMIC.equals(type)) {
                // Deleting shifts row indices, so the number-column lock is reapplied to each
                // remaining row.
                this.setRowEnable();
            }
            break;
        case BTNSELECT:
            // 打开自定义选择字段标签页
        	this.showConfigFieldPage();
            // Opens the parameter picker for the chosen entity. Its result comes back to
            // closedCallBack as "eventConfigCallback".
            break;
        default:
            break;
        }
    }
    /**
     * 跳转要获取业务对象的数据
     */
	private void showConfigFieldPage() {
		/* 业务对象数据*/
		DynamicObject entity = (DynamicObject) this.getModel().getValue(ENTITY);
		// Reads the entity's number, so the entity must already be set, as the cosmic guard in
		// itemClick requires.
		String entityNumber = entity.getString(NUMBER);
    	FormShowParameter formShowParameter = new FormShowParameter();

        // The picker opens modally and gets the entity number plus the current rows, so it can
        // show what is already configured.
        formShowParameter.setFormId("evt_eventconfigs");

        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);

        /* 使用自定义参数传递业务对象编码 */
        formShowParameter.setCustomParam("entitynumber", entityNumber);

        /* 使用自定义参数传递已存在的配置字段数据 */
        formShowParameter.setCustomParam("configfields", this.getConfigFields());

        /* 设置关闭回调 */
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "eventConfigCallback"));

        // Control returns here at once; the chosen fields arrive later through the close callback.
        this.getView().showForm(formShowParameter);
	}

	 /**
     * 获取配置列表中已存在的数据
     * 
     * @return
     */
    private List<Map<String, Object>> getConfigFields() {

        // Builds one map per grid row, so the list is as long as the row count. Custom rows give
        // an empty map; only non-custom rows carry name, number and transfer flag.
        List<Map<String, Object>> configFields = new ArrayList<Map<String, Object>>();
        DynamicObjectCollection fields = this.getModel().getEntryEntity(CONFIG);
        for (DynamicObject field : fields) {
        	 Map<String, Object> map = new HashMap<String, Object>();
        	 /* 如果配置数据为宇宙，那么就需要传递名称和编码*/
        	 if(!field.getBoolean(ISCUSTOM))
        	 {
        		 map.put(CONFIGNAME, field.get(CONFIGNAME));	
        		 map.put(CONFIGNUMBER, field.get(CONFIGNUMBER));
            	 map.put(ISTRANSFER, field.get(ISTRANSFER));
        	 }

            configFields.add(map);
        }
        return configFields;
    }
    
    /**
     * 判断值是否匹配正则表达式
     * @param patternStr 正则表达式
     * @param value 值
     */
    public boolean  matchPattern(String patternStr,String value) {
        // The pattern is compiled on every call. The value must not be null, which is why each
        // caller checks for null before calling.
        Pattern pattern = Pattern.compile(patternStr); 
 		Matcher matcher = pattern.matcher(value);
 		return matcher.find();
    }
    
    /**
     * 避免保存出现异常参数导致保存不成功
     * @param args
     */
    @Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		// Runs only for Save. The event-number check cancels without returning, so later checks
		// can still add their own tips. The duplicate branches and a bad parameter number return
		// early.
		if (args.getSource() instanceof Save) {
			/* 业务对象-编码*/
			String number = getPageCache().get(this.getView().getPageId());
			/* 事件编码*/
			String evtNumber=(String)getModel().getValue(NUMBERVIEW);

			if (number==null || "".equals(number.trim())) {
				number = (String) this.getModel().getValue(NUMBER);
			}

			//校验事件编码是否是字母，数字下划线的组合，且必须以字母开头
			if(evtNumber == null||!matchPattern(PROCESS_NUMBER_REGULAR,evtNumber)){

				// Cancels but goes on, so duplicate, parameter and preset checks may add more
				// tips.
				this.getView().showTipNotification(ResManager.loadKDString("事件编码请使用字母、数字、下划线的组合方式，且必须以字母开头。","BusinessEventModelPlugin_13","bos-bec-formplugin"), 3000);
				args.setCancel(true);
			}

			// The primary key is null when the form is creating a new event.
			Object pk = getPKID(this.getView());
			if (number!=null && !"".equals(number.trim())) {
				/* 缓存区查询表单ID pageCache 框架缓存区数据*/
				/* pageCache中的number，用于保证operation操作的对应number始终是同一个*/
				String cachedNumber = this.getPageCache().get(this.getView().getPageId());

				// Looks up any stored event that uses the same display number, to find duplicates
				// whether the form is creating or editing.
				QFilter numberViewFilter = new QFilter(NUMBERVIEW, "=", evtNumber);
				boolean isExist = QueryServiceHelper.exists(EVT_EVENT, new QFilter[] { numberViewFilter });
				DynamicObject queryOne = QueryServiceHelper.queryOne(EVT_EVENT,"ID",new QFilter[] { numberViewFilter });

				/*如果存在同样的事件编码，无论新增还是修改走的逻辑都一样*/
				if((isExist && pk==null && (cachedNumber==null || "".equals(cachedNumber.trim())))
						|| (pk!=null && isExist && (!pk.toString().equals(queryOne.get("id").toString()))))
				{
					// A duplicate exists when the form is new and not yet saved on this page, or
					// when an existing record finds a stored row with another id. For example, pk
					// 100 matching row id 200 is a duplicate, while pk 100 matching row 100 is the
					// record itself.
					this.existEvtNumber(args, number);
					return ;
				}else if(isExist && pk==null && cachedNumber==null){
					this.existEvtNumber(args, number);
					return;
				}


				// Loads the event stored under the internal number, to check whether it has
				// subscriptions or already exists.
				QFilter qFilter = new QFilter(NUMBER, "=", number);
				DynamicObject queryEvent = BusinessDataServiceHelper.loadSingle(EVT_EVENT, "id", new QFilter[] { qFilter });
				if(queryEvent!=null)
				{
					QFilter qfilter = new QFilter("event", "=", queryEvent.getPkValue());
					boolean isSub = QueryServiceHelper.exists(EVT_SUBSCRIPTION, new QFilter[] { qfilter });
					if(isSub)
					{
						// Any subscription to that event blocks the save.
						this.getView().showTipNotification(ResManager.loadKDString("已订阅事件不允许修改。","BusinessEventModelPlugin_3","bos-bec-formplugin"));
						args.setCancel(true);
					}else if(pk==null && (cachedNumber==null || "".equals(cachedNumber.trim()))){

						// 业务对象-编码重复
						this.getView().showTipNotification(ResManager.loadKDString("事件定义已存在。","BusinessEventModelPlugin_4","bos-bec-formplugin"));
						// A new, not yet saved form whose internal number already exists is
						// refused as a duplicate definition.
						args.setCancel(true);
					}
				}
			}

			// Checks every parameter row. The first invalid or empty code cancels and returns,
			// which also skips the built-in-name and preset checks.
			int count = getModel().getEntryRowCount(CONFIG);
			HashSet<String> innerParameters = new HashSet<>();
			// These names are always supplied with an event, so rows may not reuse them as
			// parameter codes.
			innerParameters.add("businesskey");
			innerParameters.add("appId");
			innerParameters.add("entityNumber");//out of the box supported parameters
			List<String> eventParameters = new ArrayList<>(count);
			for (int i = 0; i < count; i++) {
				//校验编码是否是字母，数字下划线的组合，且必须以字母开头
				String configNumber = (String) this.getModel().getValue(CONFIGNUMBER, i);
				eventParameters.add(configNumber);
				if(configNumber == null||!matchPattern(PROCESS_NUMBER_REGULAR,configNumber)){
					//事件参数-编码请使用字母、数字、下划线的组合方式，且必须以字母开头。
					this.getView().showTipNotification(ResManager.loadKDString("事件参数-编码请使用字母、数字、下划线的组合方式，且必须以字母开头。","BusinessEventModelPlugin_5","bos-bec-formplugin"));
					args.setCancel(true);
					return;
				}
			}
			// Collects the reserved codes that rows use. For example, rows "appId" and "qty" give
			// the tip "[appId]为内置变量…" and cancel the save.
			List<String> intersection = new ArrayList<>(count);
			for (String eventParameter : eventParameters) {
				if (innerParameters.contains(eventParameter) == Boolean.TRUE){
					intersection.add(eventParameter);
				}
			}
			if (!intersection.isEmpty()) {
				this.getView().showTipNotification(String.format(ResManager.loadKDString("%s为内置变量，不能作为事件参数的编码", "BusinessEventModelPlugin_10", "bos-bec-formplugin"), intersection.toString()), 3000);
				args.setCancel(true);
			}

			//预制数据不允许修改
			if(null != pk){
				// For an existing record, the stored preset flag decides whether the save is
				// refused.
				DynamicObject loadSingle = BusinessDataServiceHelper.loadSingle(pk, EVT_EVENT,ISPREINSDATA);
				if((Boolean) loadSingle.get(ISPREINSDATA)){
					this.getView().showTipNotification(ResManager.loadKDString("预制事件不允许修改。","BusinessEventModelPlugin_15","bos-bec-formplugin"));
					args.setCancel(true);
				}
			}


		}
	}
	
	/**
	 * 已订阅不允许修改
	 */
	private void showExistSubscription()
	{
		// Shared by existEvtNumber and afterBindData so both show the same subscription message.
		this.getView().showTipNotification(ResManager.loadKDString("已订阅事件不允许修改。","BusinessEventModelPlugin_3","bos-bec-formplugin"));
	}

	/**
	 * 判断事件是否已被订阅
	 * @param number 编码
	 * @return
	 */
	private boolean existSubscription(String number)
	{
		// Two lookups: the event id by internal number, then any subscription pointing at it.
		// Returns false when no event has that number.
		QFilter qFilter = new QFilter(NUMBER, "=", number);
		DynamicObject queryEvent = BusinessDataServiceHelper.loadSingle(EVT_EVENT, "id", new QFilter[] { qFilter });
		boolean isSub=false;
		if(queryEvent!=null)
		{
			QFilter qfilter = new QFilter("event", "=", queryEvent.getPkValue());
			isSub = QueryServiceHelper.exists(EVT_SUBSCRIPTION, new QFilter[] { qfilter });
		}
		return isSub;
	}

	/**
	 * 存在事件编码
	 * @param args
	 * @param number
	 */
	private void existEvtNumber(BeforeDoOperationEventArgs args,String number)
	{
		// Always cancels the save. The message is the subscription one if the event is subscribed;
		// otherwise it says the code already exists.
		String tipMsg="";
		if(this.existSubscription(number))
		{
			this.showExistSubscription();
		}else
		{
			tipMsg=ResManager.loadKDString("事件编码已存在。","BusinessEventModelPlugin_14","bos-bec-formplugin");
			this.getView().showTipNotification(tipMsg, 3000);
		}
		args.setCancel(true);
	}
    
    /**
     * 成功保存后记录number
     * @param args
     */
    @Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		// Only a successful save notifies the parent view and caches the number under this page
		// id. beforeDoOperation then treats later saves on this page as updates.
		if (args.getSource() instanceof Save) {
			if (args.getOperationResult().isSuccess()) {
				this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("保存成功", "BusinessEventModelPlugin_16", "bos-message-formplugin"), 3000);
				this.getPageCache().put(this.getView().getPageId(), String.valueOf(this.getModel().getValue(NUMBER)));
			}
		}
	}
    
    
    /**
     * 主界面初始化后隐藏字段信息
     */
    @Override
	public void afterCreateNewData(EventObject e) {
        // New forms start with the tip area hidden. In cosmic mode the add button is hidden, since
        // parameters then come only from the picker.
        this.getView().setVisible(false, ALLTIPSFLEX);

        String type = (String)this.getModel().getValue(TYPE);
        if(COSMIC.equals(type))
        {
            this.getView().setVisible(false, BTNNEW);
        }

    }

    /**
     * 单击事件
     */
    @Override
    public void click(EventObject evt) {
        // Dispatches on the key of the clicked control: the operation field opens the operation
        // picker, and the two tip controls toggle the detail text.
        String key = ((Control) evt.getSource()).getKey();
        IFormView view = this.getView();
        if (OPERATION.equals(key)) {
            // Operations belong to an entity, so the picker can't open without one.
            if (this.getModel().getValue(ENTITY) == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择业务对象。","BusinessEventModelPlugin_6","bos-bec-formplugin"), 3000);
                return;
            }
            /* 所选业务操作编码*/
            String originalOperationNumber = (String) this.getModel().getValue(OPERNUMBER);//源操作编码

            /* 业务对象数据*/
            DynamicObject entity = (DynamicObject)this.getModel().getValue(ENTITY);
            /* 所选业务对象的编码*/
            String formKey = entity.getString(NUMBER);
            /* 新建窗口*/
            FormShowParameter parameter = new FormShowParameter();
            // The chosen operation returns as a name/number map under "operationCallBack".
            parameter.setCloseCallBack(new CloseCallBack(this, "operationCallBack"));
            parameter.setFormId("wf_formoperation");
            /* 窗口呈现的样式 */
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            // Preselects the current operation code. The isIgnoreLicense parameter is passed along
            // to the picker.
            parameter.setHasRight(true);

            parameter.getCustomParams().put("isIgnoreLicense", true);
            parameter.setCustomParam("selectValues", originalOperationNumber);

            /* 传入前端context */
            Map<String, Object> context = new HashMap<String, Object>();

            // The picker reads formKey from context.nodeProperties to know which entity's
            // operations to list.
            Map<String, Object> nodeProperties = new HashMap<String, Object>();
            nodeProperties.put("formKey", formKey);

            context.put("nodeProperties", nodeProperties);

            parameter.setCustomParam("context", context);

            this.getView().showForm(parameter);
        } else if (SHOWTIPS.equals(key)) {
            // SHOWTIPS expands the detail text and CLOSETIPS collapses it; both go through
            // showDetailsControl.
            showDetailsControl(true, view);
        } else if (CLOSETIPS.equals(key)){
            showDetailsControl(false, view);
        }
    }
    
    /**
     * Each child form opened here has its own action id, which selects the branch below.
     */
    @Override
	public void closedCallBack(ClosedCallBackEvent event) {
		/* 获取回调标识 */
		String callBackID = event.getActionId();

		// The parameter picker returns a JSON array string. An empty or null string leaves the
		// grid as it is.
		if ("eventConfigCallback".equals(callBackID)) {
			String returnData = (String) event.getReturnData();
			if (StringUtils.isNotEmpty(returnData)) {
				/* 事件参数列表 */
				DynamicObjectCollection fields = this.getModel().getEntryEntity(CONFIG);
				/* 待删除行号列表 */
				List<Integer> delList = new ArrayList<Integer>();
				/* Form配置字段集合 */
				List<String> cfgNumberList = new ArrayList<String>();
				/*在获取字段集合之前，将宇宙类型的字段删除掉，保留自定义的字段 */
				for (int i = 0; i < fields.size(); i++) {

					/* 获取字段实体 */
					DynamicObject field = fields.get(i);
					// Custom rows stay and their codes are remembered for duplicate checks.
					// Non-custom rows are queued for removal, since the picker's result replaces
					// them.
					if (field.getBoolean(ISCUSTOM)) {
						/* 获取Form字段编码 */
						cfgNumberList.add(field.getString(CONFIGNUMBER));
					} else {
						delList.add(i); // 记录待删除的行号
					}
				}

                /* 删除行*/

				int[] del = new int[delList.size()];
				// deleteEntryRows takes a primitive int array, so the boxed indices are copied
				// into one.
				for (int i = 0; i < delList.size(); i++) {
					del[i] = delList.get(i).intValue();
				}
				// After this deletion only custom rows remain, so new rows are appended after
				// them.
				this.getModel().deleteEntryRows(CONFIG, del);

                // The row count after deletion is the index the next appended row will get.
                int row = this.getModel().getEntryRowCount(CONFIG);
				// Each element is expected to carry propertynumber, propertyname, description,
				// propertytype and istransfer.
				JSONArray array = JSONArray.parseArray(returnData);
				int size = array.size();
                List<String> falseList = new ArrayList<String>();

				if (size > 0) {
					for (int i = 0; i < size; i++) {
						JSONObject obj = array.getJSONObject(i);
						/* 获取配置字段编码 */
                        String cfgNumber = String.valueOf(obj.get("propertynumber"));
						/* 如果配置字段已存在于Form数，那么不做处理。如果不存在将其加入 */
						if (cfgNumberList.contains(cfgNumber)) {
                            falseList.add(cfgNumber);
						} else {
							// Appends one row at the end and fills it at index row. The index then
							// moves on, so the next field lands on the next new row.
							this.getModel().batchCreateNewEntryRow(CONFIG, 1);
							this.getModel().setValue(CONFIGNAME, obj.get("propertyname"), row);
							this.getModel().setValue(CONFIGNUMBER, obj.get("propertynumber"), row);
							this.getModel().setValue(CONFIGDESCRIPTION, obj.get("description"), row);
							this.getModel().setValue(CONFIGTYPE, obj.get("propertytype"), row);
							this.getModel().setValue(ISCUSTOM, false, row);
						this.getModel().setValue(ISTRANSFER, obj.get("istransfer"), row);
							row++;
						}

					}
				}

                // Builds "失败N条:编码 a、b已存在". For example, the codes qty and amt give "失败2条:编码
                // qty、amt已存在". deleteCharAt removes the trailing separator, which is safe because
                // the list is not empty here.
                if (!falseList.isEmpty()) {
					StringBuilder errorMsg = new StringBuilder();
                    errorMsg.append(ResManager.loadKDString("失败","BusinessEventModelPlugin_7","bos-bec-formplugin"));
                    errorMsg.append(falseList.size());
                    errorMsg.append(ResManager.loadKDString("条:编码 ","BusinessEventModelPlugin_8","bos-bec-formplugin"));

                    for (String cfgNumber : falseList) {
                        errorMsg.append(cfgNumber);
						errorMsg.append('、');
					}

					errorMsg.deleteCharAt(errorMsg.length() - 1);
				    errorMsg.append(ResManager.loadKDString("已存在","BusinessEventModelPlugin_9","bos-bec-formplugin"));
					this.getView().showTipNotification(errorMsg.toString());
				}
			}
        } else if ("operationCallBack".equals(callBackID)) {
            // A null result, such as the picker closing with nothing chosen, changes nothing.
            Object returnData = event.getReturnData();
            if (returnData != null) {
                /* name、number */
                Map<String, Object> data = (Map<String, Object>) returnData;
                /* 业务操作名称*/
                this.getModel().setValue(OPERATION, data.get("name"));
                /* 业务操作编码*/
                this.getModel().setValue(OPERNUMBER, data.get("number"));
            }
            /* 选择添加事件通过弹窗回调*/
        }else if("addneweventConfigCallback".equals(callBackID)) {
			// The description editor returns a JSON object. Both values are set without a row
			// index, and the whole object is stored as the row's config type for later cellClick
			// calls.
			JSONObject returnData = (JSONObject) event.getReturnData();
			if (returnData != null) {
				Object description = returnData.get("description");
				/* 该行描述设置*/
				this.getModel().setValue(CONFIGDESCRIPTION, description);
				/* 存放配置类型, 用于实体、宇宙字段判断数据类型*/
				this.getModel().setValue(CONFIGTYPE, returnData);
			}

		}

	}
    
    /**
     * 绑定数据后，如果字段类型为宇宙，则将配置区域的数据设为不激活
     */
    @Override
	public void afterBindData(EventObject e) {
        // Runs each time data is bound. It sets field visibility and required flags by type, then
        // locks the form for subscribed, preset or externally opened events.
        IFormView view = this.getView();
        /* 前端ClientViewProxy实现方法*/
		IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
		/* 设置配置描述列的编辑器属性*/
		clientViewProxy.invokeControlMethod(CONFIG, "setColEditorProp", new Object[]{CONFIGDESCRIPTION, "sx", false});

		/* 参数识别码*/
		String type = String.valueOf(this.getModel().getValue(TYPE));
		// In cosmic mode the number and source are derived from entity and operation, so they are
		// read-only, and both entity and operation become required.
		if (COSMIC.equals(type)) {
			/* 编辑标识类型为宇宙*/
			this.getView().setEnable(Boolean.valueOf(false), new String[] { NUMBER });//事件编码
			this.getView().setEnable(Boolean.valueOf(false), new String[] { SOURCE });//来源应用

			this.getView().setVisible(Boolean.valueOf(true), new String[] { ENTITY });//业务对象
			this.getView().setVisible(Boolean.valueOf(true), new String[] { SOURCE });//来源应用
			this.getView().setVisible(Boolean.valueOf(true), new String[] { OPERATION });//业务操作
			this.getView().setVisible(Boolean.valueOf(true), new String[] { BTNSELECT });//查看数据
			this.getView().setVisible(Boolean.valueOf(false), new String[] { BTNNEW });//添加按钮
			this.getView().setVisible(Boolean.valueOf(false), new String[] { ALLTIPSFLEX });//预制提示信息

			// 设置必录项
			FieldEdit entityField = (FieldEdit) getControl(ENTITY);
			entityField.setMustInput(true);
			FieldEdit operationField = (FieldEdit) this.getControl(OPERATION);
			operationField.setMustInput(true);

			// 此时配置的字段都为宇宙字段，所以设置为不激活(当类型为宇宙时，将字段配置行设为不激活)
			this.setRowEnable();
		} else if (CUSTOM.equals(type)) {
			// Custom mode hides the entity and operation inputs, shows the tips, and drops the
			// required flags.
			this.getView().setVisible(Boolean.valueOf(false), new String[] { ENTITY });
			this.getView().setVisible(Boolean.valueOf(false), new String[] { OPERATION });//业务操作
			this.getView().setVisible(Boolean.valueOf(false), new String[] { BTNSELECT });
			this.getView().setVisible(Boolean.valueOf(true), new String[] { ALLTIPSFLEX });//整个提示信息
			this.getModel().setValue(TEXTMESSAGE, tips);
			this.getModel().setValue(MESSAGE,
					ResManager.loadKDString("详细信息请参考社区文章：", "BusinessEventModelPlugin_12", "bos-bec-formplugin"));
			showDetailsControl(true, view);
			// Writing the tip texts would otherwise mark the form as changed just by opening it.
			this.getModel().setDataChanged(false);
			// 去掉必录项
			FieldEdit entityField = (FieldEdit) getControl(ENTITY);
			entityField.setMustInput(false);
			FieldEdit operationField = (FieldEdit) this.getControl(OPERATION);
			operationField.setMustInput(false);
		}

		/* 已订阅就不允许修改*/
		Object id = getPKID(this.getView());
		// The checks below apply only to an existing event, which has a primary key.
		if (id != null) {
			Long idLong = Long.valueOf(id.toString());

			QFilter qFilter = new QFilter("event", "=", idLong);
			// The parent page id decides whether the subscription tip is shown and whether editing
			// is allowed.
			String parentID = this.getView().getParentView().getPageId();

			boolean show = true;
			// A subscribed event is fully locked. The tip is suppressed when the parent page id
			// contains the subscription form key, and show=false skips the preset check below.
			if (QueryServiceHelper.exists(EVT_SUBSCRIPTION, new QFilter[] { qFilter }))
			{
				if(!parentID.contains(EVT_SUBSCRIPTION)){
					this.showExistSubscription();
				}
				show=false;
				this.getView()
						.setEnable(Boolean.valueOf(false),
								new String[] { TYPE, ENTITY, OPERATION, NUMBER, NAME, DESCRIPTION, BTNNEW, BTNDEL,
										BTNSELECT, BTNSAVE, CONFIG, NUMBERVIEW,SOURCE,PASSOPERPARAM});
			}

			// 父页面不是指定页面时，不允许编辑
			if(!parentID.contains("0P2GD"))
			{
				// Unless the parent page id contains the fixed substring, the header fields and
				// buttons are disabled. The parameter grid itself is not in this list.
				this.getView()
						.setEnable(Boolean.valueOf(false),
								new String[] { TYPE, ENTITY, OPERATION, NUMBER, NAME, DESCRIPTION, BTNNEW, BTNDEL,
										BTNSELECT, BTNSAVE, BTNSELECT, BTNNEW,BTNDEL});
			}

			// The preset check runs only when the subscription lock didn't already apply, so the
			// user never gets both tips.
			if(show)
			{
				/* 预制数据不允许修改*/
				boolean preinsFlag = PluginUtil.judgePreinsData(EVT_EVENT, idLong);
				if (preinsFlag) {
					this.getView().showTipNotification(ResManager.loadKDString("预制事件不允许修改。", "BusinessEventModelPlugin_15", "bos-bec-formplugin"));
					this.getView()
							.setEnable(Boolean.valueOf(false),
									new String[] { TYPE, ENTITY, OPERATION, NAME, DESCRIPTION, BTNNEW, BTNDEL,
											BTNSELECT, BTNSAVE, CONFIG, NUMBER, NUMBERVIEW,SOURCE,PASSOPERPARAM});
				}
			}
		}
	}

    /**
     * 将配置区域中的数据设为不激活
     */
    private void setRowEnable() {
        // Locks only the code column. Other columns on each row stay editable.
        int count = getModel().getEntryRowCount(CONFIG);
		for (int i = 0; i < count; i++) {
            this.getView().setEnable(Boolean.valueOf(false), i, new String[] { CONFIGNUMBER });
		}
    }
    
    /**
     * 监听字段修改变化
     */
    @Override
	public void propertyChanged(PropertyChangedArgs e) {
		// The changed row index is taken from the first change entry and is used only by the
		// parameter-code case.
		ChangeData[] changeSet = e.getChangeSet();
		int rowIndex = changeSet[0].getRowIndex();

		IDataEntityProperty property = e.getProperty();
		String propName = property.getName();

		/* 获取业务对象数据*/
		DynamicObject eventEntity = (DynamicObject) this.getModel().getValue(ENTITY);

		/* 业务对象编码*/
		String entityNumber = null;
		/* 业务对象名*/
		String entityName = null;
		// With no entity, both values stay null and the cases below use them as they are.
		if (eventEntity != null) {
			entityNumber = eventEntity.getString(NUMBER);
			entityName = eventEntity.getLocaleString("name").getLocaleValue();
		}

		/* 事件类型 */
		String type = String.valueOf(this.getModel().getValue(TYPE));
		String operNumber;
		String operName;
		switch (propName) {

		// The internal and display numbers become entity number "." operation code. For example,
		// entity "sal_order" with operation "save" gives "sal_order.save". The name is built the
		// same way from the entity and operation names.
		case BusinessEventModelPlugin.OPERNUMBER:
			operNumber = (String) this.getModel().getValue(OPERNUMBER);
			operName = (String) this.getModel().getValue(OPERATION);
			/* 事件编码为业务对象编码.操作编码*/
			this.getModel().setValue(NUMBER, entityNumber + "." + operNumber);
			/* 用于展示的事件编码*/
			this.getModel().setValue(NUMBERVIEW, entityNumber + "." + operNumber);
			this.getModel().setValue(NAME, entityName + "." + operName);
			break;
		// A new entity clears the operation and any previous parameters. It then pre-fills the
		// number and name with "entity." and reads the source app from the entity's form metadata.
		case BusinessEventModelPlugin.ENTITY:
			// 选择业务对象时，清空业务操作信息
			this.getModel().setValue(OPERATION, null);
			this.getModel().setValue(OPERNUMBER, null);
			if (entityNumber == null) {
				this.getModel().setValue(NUMBER, null);
				this.getModel().setValue(NUMBERVIEW, null);
				this.getModel().setValue(NAME, null);
				this.getModel().setValue(SOURCE, null);
			} else {
				this.getModel().setValue(NUMBER, entityNumber + ".");
				this.getModel().setValue(NUMBERVIEW, entityNumber + ".");//带出来的事件编码和名称
				this.getModel().setValue(NAME, entityName + ".");
				/* bizappid来源应用*/
				QFilter qFilter = new QFilter("number", "=", entityNumber);
				/* 业务对象数据*/
				DynamicObject formMeta = BusinessDataServiceHelper.loadSingle("bos_formmeta", "bizappid", new QFilter[] { qFilter });
				if (formMeta != null) {
					this.getModel().setValue(SOURCE, formMeta.get("bizappid"));
				}
				// 重选实体数据后，需要对字段配置数据进行更新。删除信息
				this.getModel().deleteEntryData(CONFIG);
			}
			break;
		// Switching type resets the header fields and clears every parameter row. The resets run
		// between beginInit and endInit, and updateView then refreshes the client.
		case BusinessEventModelPlugin.TYPE:
			// 修改标识，重新设置界面上的只读和必录项

			this.getModel().beginInit();

			if (COSMIC.equals(type)) {
				this.getView().setVisible(Boolean.valueOf(false), new String[] {BTNNEW});//新增按钮
				this.getView().setVisible(Boolean.valueOf(true), new String[] {ENTITY});//业务对象
				this.getView().setVisible(Boolean.valueOf(true), new String[] {SOURCE});//来源应用
				this.getView().setVisible(Boolean.valueOf(true), new String[] { OPERATION });//业务操作
				this.getView().setVisible(Boolean.valueOf(true), new String[] {BTNSELECT});//自定义参数选择按钮
				this.getView().setVisible(Boolean.valueOf(false), new String[] {ALLTIPSFLEX});//提示信息

				// 设置必录项
				FieldEdit entityField = (FieldEdit) getControl(ENTITY);
				entityField.setMustInput(true);
				FieldEdit operationField = (FieldEdit) this.getControl(OPERATION);
				operationField.setMustInput(true);

			} else if (CUSTOM.equals(type)) {
				this.getView().setVisible(Boolean.valueOf(true), new String[] { BTNNEW });//新增按钮
				this.getView().setEnable(Boolean.valueOf(true), new String[] { NUMBER });//事件编码
				this.getView().setEnable(Boolean.valueOf(true), new String[] { SOURCE });//来源应用
				this.getView().setVisible(Boolean.valueOf(false), new String[] { ENTITY });//业务对象
				this.getView().setVisible(Boolean.valueOf(false), new String[] { OPERATION });//业务操作
				this.getView().setVisible(Boolean.valueOf(false), new String[] { BTNSELECT });//自定义参数选择按钮
				this.getView().setVisible(Boolean.valueOf(true), new String[] { ALLTIPSFLEX });//整个提示信息
				this.getView().setVisible(Boolean.valueOf(false), new String[] { SHOWTIPS });//显示详细提示文案
				this.getView().setVisible(Boolean.valueOf(true), new String[] { CLOSETIPS });//关闭文案

				/* 获取文案语句*/
				this.getModel().setValue(TEXTMESSAGE, tips);
				this.getModel().setValue(MESSAGE,
						ResManager.loadKDString("详细信息请参考社区文章：", "BusinessEventModelPlugin_12", "bos-bec-formplugin"));
				FieldEdit entityField = (FieldEdit) getControl(ENTITY);
				entityField.setMustInput(false);
				FieldEdit operationField = (FieldEdit) this.getControl(OPERATION);
				operationField.setMustInput(false);

			}
			/* 如果字段类型变化，视图与数据都要独立更新一下，这边进行重置一些字段和单据体的数据*/
			this.getModel().setValue(NUMBERVIEW, null);//用于展示的事件编码
			this.getModel().setValue(ENTITY, null);//业务对象
			this.getModel().setValue(SOURCE, null);//来源应用
			this.getModel().setValue(OPERATION, null);
			this.getModel().setValue(OPERNUMBER, null);
			this.getModel().setValue(NUMBER, null);
			this.getModel().setValue(NAME, null);
			this.getModel().setValue(DESCRIPTION, null);
			this.getModel().deleteEntryData(CONFIG);//自定义参数删除所有配置
			this.getModel().endInit();

			this.getView().updateView();
			break;
		// In cosmic mode, a code written into a row is locked right away on that row.
		case BusinessEventModelPlugin.CONFIGNUMBER:
			// 如果是宇宙字段，在字段编码发生变化时将其设为不激活
			if (COSMIC.equals(type)) {
				this.getView().setEnable(Boolean.valueOf(false), rowIndex, new String[] { CONFIGNUMBER });
			}
			break ;
		// Only custom events copy the display number into the internal number. In cosmic mode the
		// internal number comes from the entity and operation instead.
		case BusinessEventModelPlugin.NUMBERVIEW:
			String eventType = (String) this.getModel().getValue(TYPE);
			if (CUSTOM.equals(eventType)) {
				this.getModel().setValue(NUMBER, getModel().getValue(NUMBERVIEW));
			}
			break ;
		default:
			break;

		}
	}
    /**
     * 获取当前表单view的PKId
     * 
     * @param view
     * @return 主键
     */
    private static Object getPKID(IFormView view) {
        // Casts the show parameter to BillShowParameter, so the form must be opened as a bill.
        BillShowParameter baseShowParameter = (BillShowParameter)view.getFormShowParameter();
        return baseShowParameter.getPkId();
    }

    /**
     * Only the description column responds. The current row's config type and custom flag go to
     * the editor, and its result returns as "addneweventConfigCallback".
     */
    @Override
	public void cellClick(CellClickEvent evt) {
		if (BusinessEventModelPlugin.CONFIGDESCRIPTION.equals(evt.getFieldKey())) {
			/* 新建窗口*/
			FormShowParameter parameter = new FormShowParameter();
			parameter.setFormId("evt_config_property");
			/* 窗口呈现的样式*/
            parameter.getOpenStyle().setShowType(ShowType.Modal);
			Object configtype = this.getModel().getValue(CONFIGTYPE);
			/* 向 前端传递对应配置字段的信息*/
			parameter.setCustomParam("configtypejson", configtype);
			/* 向 前端传递是否自定义*/
			parameter.setCustomParam("iscustom", this.getModel().getValue(ISCUSTOM));
            parameter.setCloseCallBack(new CloseCallBack(this, "addneweventConfigCallback"));
            this.getView().showForm(parameter);
		}

	}

    /**
     * Left empty because the CellClickListener interface requires it.
     */
    @Override
	public void cellDoubleClick(CellClickEvent e) {

	}

    /**
     * 根据isShow显示提示信息
     * 
     * @param isShow
     *            显示提示信息参数
     * @param view
     *            form表单
     */
	public static void showDetailsControl(Boolean isShow, IFormView view) {
        // The expanded-text controls and the show link are opposites: when one set is visible, the
        // other is hidden.
        view.setVisible(isShow, TEXTMESSAGE, MESSAGE, "hyperlink", CLOSETIPS);
        view.setVisible(!isShow, SHOWTIPS);

    }
    
}
