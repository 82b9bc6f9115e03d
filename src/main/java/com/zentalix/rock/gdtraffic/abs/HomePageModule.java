/*
 * Describes one entry on the home page: a button view, an image resource id and a name, plus flags
 * for disabled, new and hot. Subclasses must supply the click behaviour. The long-click and
 * disable hooks have do-nothing defaults. The flags are only stored here, and callers read them
 * back through the getters.
 */
package com.zentalix.rock.gdtraffic.abs;

import android.view.View;

/**
 * 主页模块抽象类
 */
public abstract class HomePageModule {
	private String moduleName;// 模块名称
	private int moduleImage;// 模块图片
	private View moduleButton;// 模块按钮
	/**
	 * Starts false and changes only through setDisableModuleOpera.
	 */
	private boolean disableModuleOpera = false; // 禁止模块操作

	/**
	 * Both badge flags start false and change only through their setters.
	 */
	private boolean newModule = false;
	private boolean hotModule = false;

	public HomePageModule(View button, int image, String name) {
		moduleName = name;
		moduleImage = image;
		moduleButton = button;
	}

	public abstract void doClickAction();

	/**
	 * Returns false by default; a subclass overrides it when the module needs to handle a long
	 * press.
	 */
	public boolean doLongClickAction() {
		return false;
	}

	/**
	 * Empty by default, so only subclasses that need a disable step override it.
	 */
	public void disableAction() {
    	
    }
	
	

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public int getModuleImage() {
		return moduleImage;
	}

	public void setModuleImage(int moduleImage) {
		this.moduleImage = moduleImage;
	}

	public View getModuleButton() {
		return moduleButton;
	}

	public void setModuleButton(View moduleButton) {
		this.moduleButton = moduleButton;
	}

	public boolean isDisableModuleOpera() {
		return disableModuleOpera;
	}

	public void setDisableModuleOpera(boolean disableModuleOpera) {
		this.disableModuleOpera = disableModuleOpera;
	}

	public boolean isNewModule() {
		return newModule;
	}

	public void setNewModule(boolean newModule) {
		this.newModule = newModule;
	}

	public boolean isHotModule() {
		return hotModule;
	}

	public void setHotModule(boolean hotModule) {
		this.hotModule = hotModule;
	}

}
