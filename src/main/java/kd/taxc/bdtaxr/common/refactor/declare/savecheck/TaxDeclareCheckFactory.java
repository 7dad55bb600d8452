/*
 * Returns a new TaxDeclareCheckHandler whatever template type it is given.
 */
package kd.taxc.bdtaxr.common.refactor.declare.savecheck;

public class TaxDeclareCheckFactory {
	public static TaxDeclareCheckHandler createHandler(String templateType) {
		return new TaxDeclareCheckHandler();
	}
}
