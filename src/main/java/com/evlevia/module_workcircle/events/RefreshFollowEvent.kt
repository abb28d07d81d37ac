package com.evlevia.module_workcircle.events

/** Posted on EventBus by MyFollowFragment with the number of people followed (for the tab title). */
class RefreshFollowEvent {
    var follows: Int = 0
}
