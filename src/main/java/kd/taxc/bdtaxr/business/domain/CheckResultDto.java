/*
 * Carries the outcome of a check before a button calculation: success() sets only checkSuccess,
 * while fail() leaves it false and records how the failure is shown, its message and failIsFinish.
 */
package kd.taxc.bdtaxr.business.domain;

import kd.taxc.bdtaxr.business.constant.CheckFailTypeEnum;

public class CheckResultDto {
	private boolean checkSuccess;
	private CheckFailTypeEnum failType;
	private String failMessage;
	/**
	 * FormulaButtonCalculateService sets this true only when none of the chosen cells has a
	 * formula.
	 */
	private boolean failIsFinish;

	public static CheckResultDto success() {
		CheckResultDto dto = new CheckResultDto();
		dto.checkSuccess = true;
		return dto;
	}

	public static CheckResultDto fail(CheckFailTypeEnum failType, String failMessage, boolean failIsFinish) {
		CheckResultDto dto = new CheckResultDto();
		dto.failType = failType;
		dto.failMessage = failMessage;
		dto.failIsFinish = failIsFinish;
		return dto;
	}

	public boolean isCheckSuccess() {
		return checkSuccess;
	}

	public CheckFailTypeEnum getFailType() {
		return failType;
	}

	public String getFailMessage() {
		return failMessage;
	}

	public boolean isFailIsFinish() {
		return failIsFinish;
	}
}
