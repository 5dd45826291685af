/*
 * Holds one rule: an id, three numeric settings and an ordered list of Command objects. Equality
 * and hashing use only the id, so two rules with the same id but different commands are equal and
 * land in the same set or map slot.
 */
package com.baidu.tvshield.engine.rule;

import java.util.ArrayList;
import java.util.List;

public class RuleInfo {
	private int id;
	private int limit;
	private int num;
	private int interval;
	private List<Command> commands = new ArrayList<Command>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Returns the field itself, so changes the caller makes to the list change this rule.
	 */
	public List<Command> getCommands() {
		return commands;
	}

	public void addCommand(Command command) {
		commands.add(command);
	}

	public void clearCommands() {
		commands.clear();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RuleInfo other = (RuleInfo) obj;
		if (id != other.id)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "RuleInfo [id=" + id + ", limit=" + limit + ", num=" + num
				+ ", interval=" + interval + ", commonds=" + commands + "]";
	}
}
