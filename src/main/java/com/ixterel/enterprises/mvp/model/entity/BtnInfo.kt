/*
 * Holds the settings for one button, such as HTTP method and URL pairs for several actions, print
 * and barcode data, size, extra parameters and a target page, and lets Android pass it between
 * components as a Parcelable. writeToParcel writes the fields in a fixed order, and the private
 * constructor reads them back in that same order through CREATOR.createFromParcel. Any field that
 * is added, removed or moved must change in both places, or every later value will be read into
 * the wrong field.
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * Every property is mutable and nullable. width and height default to 0, not null, so a
 * default-built instance parcels them as present zeros.
 */
data class BtnInfo(var method: String? = null,
                   var url: String? = null,
                   var type: String? = null,
                   var fileId: String? = null,
                   var printCode: String? = null,
                   var barcodeTypes: String? = null,
                   var width:Int?=0,
                   var height:Int?=0,
                   var upControlPoint_method: String? = null,
                   var upControlPoint_url: String? = null,
                   var sure_method: String? = null,
                   var sure_url: String? = null,
                   var downControlPoint_method: String? = null,
                   var downControlPoint_url: String? = null,
                   var writeSampleCard_method: String? = null,
                   var writeSampleCard_url: String? = null,
                   var img_url: String? = null,
                   var save_method: String? = null,
                   var save_url: String? = null,
                   var copy_method: String? = null,
                   var copy_url: String? = null,
                   var parameter: HashMap<String,Any>? = null,
                   var appPage:String?=null):Parcelable {
    /**
     * The unchecked cast is needed because keys come back from readString as String? and the map
     * is then typed as HashMap<String,Any>.
     */
    @Suppress("UNCHECKED_CAST")
    private constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt()==0)null else parcel.readInt(),
            if (parcel.readInt()==0)null else parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt()==0)null else {
                // The count is read only after the presence flag was 1, which matches the writer,
                // where the size follows the flag.
                val size=parcel.readInt()
                val map=HashMap<String?,Any?>(size)
                for (i in 0 until size){
                    // Values come back through readValue with this class's loader, so parcelable
                    // or serializable values of app classes can be rebuilt.
                    map.put(parcel.readString(),parcel.readValue(BtnInfo::class.java.classLoader))
                }
                // entries are stored as read, without null checks
                map as HashMap<String,Any>
            },
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(method)
        parcel.writeString(url)
        parcel.writeString(type)
        parcel.writeString(fileId)
        parcel.writeString(printCode)
        parcel.writeString(barcodeTypes)
        // Nullable ints are written as a presence flag and then the value. For example, width=120
        // and height=null write 1,120,0, and the reader turns the 0 flag back into null.
        if (width==null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(width!!)
        }
        if (height==null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(height!!)
        }
        parcel.writeString(upControlPoint_method)
        parcel.writeString(upControlPoint_url)
        parcel.writeString(sure_method)
        parcel.writeString(sure_url)
        parcel.writeString(downControlPoint_method)
        parcel.writeString(downControlPoint_url)
        parcel.writeString(writeSampleCard_method)
        parcel.writeString(writeSampleCard_url)
        parcel.writeString(img_url)
        parcel.writeString(save_method)
        parcel.writeString(save_url)
        parcel.writeString(copy_method)
        parcel.writeString(copy_url)
        if (parameter==null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            //存储Map Start
            parcel.writeInt(parameter!!.size)
            // Each key is written just before its value, and any value must be a type
            // Parcel.writeValue can write. Otherwise writing throws at runtime.
            for ((k,value) in parameter!!.entries){
                parcel.writeString(k)
                parcel.writeValue(value)
            }
            //存储Map End
        }
        // appPage comes last, after the map entries, so the reader gets it only after it has used
        // up exactly size pairs.
        parcel.writeString(appPage)
    }

    /**
     * Returns 0 because nothing written here is flagged as a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BtnInfo> {
        override fun createFromParcel(parcel: Parcel): BtnInfo {
            return BtnInfo(parcel)
        }

        /**
         * Returns an array of nulls of the given size, which the framework fills when it unparcels
         * BtnInfo arrays.
         */
        override fun newArray(size: Int): Array<BtnInfo?> {
            return arrayOfNulls(size)
        }
    }
}
