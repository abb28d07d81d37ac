/*
 * Declares a subclass of the JPush JCommonService that adds no members and inherits all of its
 * behavior.
 */
package com.dz.library_jpush;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
