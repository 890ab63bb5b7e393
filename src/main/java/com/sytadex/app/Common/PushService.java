/*
 * Empty subclass of JCommonService that adds no behavior of its own.
 */
package com.sytadex.app.Common;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
