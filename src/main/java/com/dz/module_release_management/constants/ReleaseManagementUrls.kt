/*
 * Holds the relative endpoint paths for the release API; as `const` values they can be used in the
 * Retrofit annotations of the service interface.
 */
package com.dz.module_release_management.constants

/**
 * description: 存放放行API
 */
object ReleaseManagementUrls {
    const val getReleaseList = "app/css/cssRelease/appList"
    const val getDetails = "app/css/cssRelease/getDetails"
    const val uploadMultiType = "file/file/uploadMultiType"
    const val applicantion = "app/css/cssRelease/applicantion"
    const val auditApplicantion = "app/css/cssRelease/auditApplicantion"
}
