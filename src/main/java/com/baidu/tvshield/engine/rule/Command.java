/*
 * Mutable holder for one rule condition: an integer key, an integer operator and a string value;
 * RuleInfo keeps an ordered list of these. toString labels the class "Commond".
 */
package com.baidu.tvshield.engine.rule;

public class Command
{
	private int key;
	private int operator;
	private String value;

	public int getKey()
	{
		return key;
	}

	public void setKey(int key)
	{
		this.key = key;
	}

	public int getOperator()
	{
		return operator;
	}

	public void setOperator(int operator)
	{
		this.operator = operator;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	@Override
	public String toString()
	{
		return "Commond [key=" + key + ", oprator=" + operator + ", value=" + value + "]";
	}
}
