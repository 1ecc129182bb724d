package com.lorlenix.wygamesdk.init;

import static org.junit.Assert.assertEquals;

import com.lorlenix.wygamesdk.SdkTestBase;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameManager;
import com.lorlenix.wygamesdk.config.AppConfig;
import com.lorlenix.wygamesdk.fusion.FusionUtil;

import org.junit.Test;

public class InitTest extends SdkTestBase {

    @Test
    public void initWithGoodIdAndSecretReachesStateTwo() {
        server.settings.channelNum = "1";
        Recorder<String> init = new Recorder<>();
        WyGame.init(activity, APP_ID, APP_SECRET, true, init);
        await(() -> !init.heard.isEmpty());
        assertEquals("ok:初始化成功", init.heard.get(0));
        assertEquals(2, WyGameManager.initState);
        assertEquals("1", FusionUtil.getInstance().channelNum);
        assertEquals("wx_stand_in", AppConfig.wxAppId);
    }
}
