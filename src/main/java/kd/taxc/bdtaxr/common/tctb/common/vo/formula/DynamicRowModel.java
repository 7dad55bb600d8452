package kd.taxc.bdtaxr.common.tctb.common.vo.formula;

import java.util.ArrayList;
import java.util.List;

/** A dynamic area: dynRowNo is {@code area#startRow}; rowList the numbers of its rows. */
public class DynamicRowModel {
	private String dynRowNo;
	private List<Integer> rowList = new ArrayList<>();

	public DynamicRowModel() {
	}

	public DynamicRowModel(String dynRowNo, List<Integer> rowList) {
		this.dynRowNo = dynRowNo;
		this.rowList = rowList;
	}

	public String getDynRowNo() { return dynRowNo; }
	public void setDynRowNo(String dynRowNo) { this.dynRowNo = dynRowNo; }
	public List<Integer> getRowList() { return rowList; }
	public void setRowList(List<Integer> rowList) { this.rowList = rowList; }
}
