package com.volcengine.cloudcore.service.rendermode;

import com.volcengine.cloudcore.service.AbsService;
import com.volcengine.cloudcore.service.view.ViewServiceImpl;
import com.volcengine.cloudphone.apiservice.VideoRenderModeManager;

/**
 * How the main stream's video fills its view, set through the view service. Returns the view
 * service's code, or -1 outside a session.
 */
public class VideoRenderManagerImpl extends AbsService implements VideoRenderModeManager {

    @Override
    public int updateVideoRenderMode(int mode) {
        // Without a view service no session runs, so -1 is returned and the mode is not applied.
        ViewServiceImpl viewService = getService(ViewServiceImpl.class);
        return viewService != null ? viewService.updateVideoRenderMode(mode) : -1;
    }
}
