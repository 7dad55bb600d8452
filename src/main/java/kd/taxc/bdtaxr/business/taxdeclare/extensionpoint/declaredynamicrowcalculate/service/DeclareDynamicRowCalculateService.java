/*
 * Extension point that a template type can supply through DeclareDynamicRowCalculateFactory, which
 * gives null for types without one. Each method returns a DeclareDynamicRowCalculateServiceResult
 * that can carry cells to change, areas to add rows to and row positions to delete.
 */
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declaredynamicrowcalculate.service;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.declare.model.result.DeclareDynamicRowCalculateServiceResult;
import kd.taxc.bdtaxr.common.taxdeclare.AbstractTaxDeclarePluginNew;

/** What follows in dynamic areas from a change of cells, an added row or a deleted row; null for nothing. */
public interface DeclareDynamicRowCalculateService {
	/**
	 * changeCells maps the changed cell keys to their new values.
	 */
	DeclareDynamicRowCalculateServiceResult dynamicRowCalculate(Map<String, String> changeCells, DeclareRequestModel requestModel,
			DeclareResponseModel responseModel, AbstractTaxDeclarePluginNew plugin);

	DeclareDynamicRowCalculateServiceResult dynamicRowCalculateAfterAddRow(String dynRowNo, DeclareRequestModel requestModel,
			DeclareResponseModel responseModel, AbstractTaxDeclarePluginNew plugin);

	DeclareDynamicRowCalculateServiceResult dynamicRowCalculateAfterDelRow(List<Map<String, String>> cells, DeclareRequestModel requestModel,
			DeclareResponseModel responseModel, AbstractTaxDeclarePluginNew plugin);
}
