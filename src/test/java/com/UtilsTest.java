package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;



import com.alibaba.fastjson.JSONObject;
import com.fentero.bean.VideoConfigBean;
import com.fentero.player.util.DateUtils;
import com.fentero.player.util.JsonUtils;
import com.fentero.player.view.RemainDateBean;
import com.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The rules the jobs rest on: result shapes, bean JSON, remaining time, download file paths. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void resultShapes() {
        assertEquals("{\"code\":-1}", JsonUtils.resultToJson(-1).toJSONString());
        JSONObject withData = JsonUtils.resultToJson(0, 5);
        assertEquals(5, withData.get("data"));
        JSONObject full = JsonUtils.resultToJson(-1, "url有误", "ftp://x");
        assertEquals("url有误", full.get("msg"));
        assertEquals("ftp://x", full.get("data"));
    }

    @Test
    public void videoConfigJsonRoundTrip() {
        List<VideoConfigBean> list = JsonUtils.toListFromJsonArray(
                "[{\"url\":\"http://a/1.mp4\",\"isLive\":true,\"disableFullScreen\":true,\"hideTitle\":true,\"title\":\"t\"}]",
                VideoConfigBean.class);
        VideoConfigBean bean = list.get(0);
        assertTrue(bean.getIsLive() && bean.getDisableFullScreen() && bean.getHideTitle());
        assertEquals("t", bean.getTitle());
        VideoConfigBean again = JsonUtils.toObject(JsonUtils.toJsonFromObject(bean), VideoConfigBean.class);
        assertTrue(again.getIsLive());
        assertEquals("http://a/1.mp4", again.getUrl());
    }

    @Test
    public void remainingTime() {
        assertNull(DateUtils.getRemainDate(-1));
        RemainDateBean bean = DateUtils.getRemainDate(86400 + 3600 + 60 + 1);
        assertEquals("1 01:01:01", bean.getDay() + " " + bean.getHour() + ":" + bean.getMinute() + ":" + bean.getSecond());
        assertEquals(9, DateUtils.getRemainSec(9999L));
        assertEquals(0, DateUtils.getRemainSec("2000-01-01 00:00:00"));
        assertEquals(0, DateUtils.getRemainSec("not a date"));
    }

    @Test
    public void downloadPaths() {
        Context context = RuntimeEnvironment.getApplication();
        String dir = FileUtils.getVideoDirPath(context);
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileUtils.MD5("abc"));
        String url = "http://h/v/a.M3U8";
        assertEquals(dir + FileUtils.MD5(url) + ".mp4", FileUtils.getPath(context, url));
        assertEquals(dir + FileUtils.MD5(url) + ".M3U8", FileUtils.getPath(context, url, true));
        assertEquals(dir + FileUtils.MD5("http://h/b.flv") + ".flv", FileUtils.getPath(context, "http://h/b.flv", false));
    }
}
