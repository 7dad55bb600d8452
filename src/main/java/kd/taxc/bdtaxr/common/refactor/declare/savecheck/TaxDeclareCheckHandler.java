package kd.taxc.bdtaxr.common.refactor.declare.savecheck;

import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;

/** The save and row checks of a template type; this one, for types with no rules of their own, passes all. */
public class TaxDeclareCheckHandler {
	public BaseResult beforeSaveCheck(Map<String, String> updateMap, Map<String, String> newData, DeclareResponseModel responseModel) {
		return BaseResult.ok(newData);
	}

	public boolean dynCheck(Map<String, String> data, String cellId, String number) {
		return true;
	}
}
