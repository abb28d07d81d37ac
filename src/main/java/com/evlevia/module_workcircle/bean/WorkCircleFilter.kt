/*
 * Mutable pair of nullable string filter values, either of which may be null.
 */
package com.evlevia.module_workcircle.bean

data class WorkCircleFilter(var taskExecutorId: String?, var projectId: String?)
