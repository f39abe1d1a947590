/*
 * The presenter fetches the server version or posts a registration id, and the view shows an
 * update dialog for a given version.
 */
package com.ixterel.enterprises.mvp.contract

import com.ixterel.enterprises.common.base.IView
import com.ixterel.enterprises.mvp.model.entity.VersionInfo

interface MainContract {
    interface IMainView: IView{
        fun showUpdateDialog(versionInfo: VersionInfo)
    }


    interface IMainPresenter{
        fun getServerVersion()
        fun postRegistrationId()
    }
}
