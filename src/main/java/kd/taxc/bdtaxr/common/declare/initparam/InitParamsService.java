package kd.taxc.bdtaxr.common.declare.initparam;

import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.service.DeclareTemplateService;

/** The business parameters of a template type: its defaults from the data file, those of the request over them. */
public class InitParamsService {
	private final String templateType;

	private InitParamsService(String templateType) {
		this.templateType = templateType;
	}

	public static InitParamsService getInitParams(String templateType) {
		return new InitParamsService(templateType);
	}

	public Map<String, String> buildBizParam(DeclareRequestModel requestModel) {
		Map<String, String> params = DeclareTemplateService.getInitParams(templateType);
		if (requestModel.getBusinessMap() != null) {
			params.putAll(requestModel.getBusinessMap());
		}
		return params;
	}
}
