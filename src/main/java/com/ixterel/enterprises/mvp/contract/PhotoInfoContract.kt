/*
 * The presenter takes a ready-made observable instead of building the request. The view's success
 * method takes a PhotoList, not the BaseResult wrapper.
 */
package com.ixterel.enterprises.mvp.contract

import com.ixterel.enterprises.common.base.IView
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.PhotoList

import io.reactivex.Observable

interface PhotoInfoContract {
    interface IPhotoInfoView: IView{
        fun showPhotoSuccess(data: PhotoList)
    }


    interface IPhotoInfoPresenter{
        fun btnInterface(post: Observable<BaseResult<PhotoList>>)
    }
}
