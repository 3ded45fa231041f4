package com.volcengine.vegame.virtualinputsuite.keyboardview.view;

/**
 * @Description 所有按钮实现的接口
 */
public interface KeycodeView {
    /**
     * 更新按压状态下的样式
     * @param keyPress 是否按住
     */
    void updatePressState(boolean keyPress);
    /**
     * 更新shift按钮状态下的样式
     * @param shiftPress 是否按住
     */
    void updateShiftState(boolean shiftPress);
    /**
     * 按钮上显示的图片资源
     * @return 图片资源id
     */
    int getDrawable();
    /**
     * 显示文字的按钮
     * @return 返回按钮上显示的文字
     */
    String getText();
}
