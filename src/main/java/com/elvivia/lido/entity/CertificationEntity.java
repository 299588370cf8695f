/*
 * Parcelable pair of a document type id and a local image path, so lists of pending uploads can
 * pass between pages in Intents.
 */
package com.elvivia.lido.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 待上传的证件图片：证件类型 id 和本地图片路径
 */
public class CertificationEntity implements Parcelable {
	private String id;
	private String url;

	public CertificationEntity() {
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(url);
	}

	public static final Creator<CertificationEntity> CREATOR = new Creator<CertificationEntity>() {
		@Override
		public CertificationEntity createFromParcel(Parcel source) {
			CertificationEntity entity = new CertificationEntity();
			// Fields are read back in the same order writeToParcel wrote them, id and then url;
			// changing the order on either side would swap the two values.
			entity.id = source.readString();
			entity.url = source.readString();
			return entity;
		}

		@Override
		public CertificationEntity[] newArray(int size) {
			return new CertificationEntity[size];
		}
	};
}
