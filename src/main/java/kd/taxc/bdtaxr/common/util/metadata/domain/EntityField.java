package kd.taxc.bdtaxr.common.util.metadata.domain;

/** The type of a cell: text, amount (with its scale) or basedata. */
public class EntityField {
	private String name;
	private String type;
	private Integer scale;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public Integer getScale() { return scale; }
	public void setScale(Integer scale) { this.scale = scale; }
}
