package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.buttoncalculate.service;

import java.util.Map;

import kd.taxc.bdtaxr.business.domain.CheckResultDto;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.taxdeclare.AbstractTaxDeclarePluginNew;

/** A button of the report: its args are in the page cache under CUSTOMARGS. */
public interface ButtonCalculateService {
	CheckResultDto checkButtonCalculate(DeclareRequestModel requestModel, DeclareResponseModel responseModel, AbstractTaxDeclarePluginNew plugin);

	/** The cells the button changes, with their new values. */
	Map<String, String> buttonCalculate(DeclareRequestModel requestModel, DeclareResponseModel responseModel, AbstractTaxDeclarePluginNew plugin);
}
