package com.zentalix.rock.gdtraffic.abs;

/**
 * 配置动作抽象类
 *
 */
public abstract class ConfigAction {
	/**
	 * 执行动作
	 */
	public abstract void doAction();

}
