/*
 * Response record with a status code and message, a timestamp, a page size and a list of DevUser
 * entries. The fields are public and are also exposed through getters.
 */
package com.pelvobex.model;

import com.pelvobex.utils.utils;

import java.io.Serializable;
import java.util.List;

public class LockListResponse {

	public String returnCode;
	public String returnMsg;
	public String timestamp;
	public int pagesize;
	public List<DevUser> lockList;
	
	public List<DevUser> getLockList() {
		return lockList;
	}

	public int getPagesize() {
		return pagesize;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public String getReturnMsg() {
		return returnMsg;
	}

	public String getTimestamp() {
		return timestamp;
	}

	/**
	 * DevUser is a non-static inner class, so each instance holds a reference to an enclosing
	 * LockListResponse and can only be created through one.
	 */
	public class DevUser implements Serializable{
		
		
		/**
		 * Returns lockMac passed through utils.changeToMac rather than the raw field; the separate
		 * devmac field plays no part here.
		 */
		public String getLockMac() {
			return utils.changeToMac(this.lockMac);

		}
		
		public String battery;
		public String cardCode;
		public String devId;
		public String devmac;
		public String devname;
		public String grantBegintime;
		public String grantEndtime;
		public String grantType;
		public String operator;
		public String operatorName;
		public String recId;
		public String recPerson;
		public String recStatus;
		public String recTime;
		public String userid;
		public String username;
		public String keys;//lockkeys鉴权的关键钥匙
		
		public int bauthId;//管理员的 authId；
		public String authSyncConfirm;//用户权限与所选的服务费用匹配状态
		public String lockMac;
		public String feeExpTimeConfirm;//输入的有效期和有效期状态达成一致的标志量
		public String feeExpTime;//读到的锁的真实的expTime
		public String isFeeExp;//读到的锁的真实的isFeeExp
		public String deposit;//押金
		public String serviceFee;//服务费
		public String isEmpty;//锁的可使用权限的状态
		public String feeType;	
		public String lockType;
		public String owner;
		public String driveNeedUpgrade;
		@Override
		public String toString() {
			// Prints most fields but leaves out lockMac and bauthId. It also appends getClass,
			// hashCode and Object.toString, so two entries with equal field values still print
			// differently.
			return "DevUser [cardCode=" + cardCode + ", devId=" + devId + ", devmac=" + devmac + ", devname=" + devname
					+ ", grantBegintime=" + grantBegintime + ", grantEndtime=" + grantEndtime + ", grantType="
					+ grantType + ", operator=" + operator + ", operatorName=" + operatorName + ", recId=" + recId
					+ ", recPerson=" + recPerson + ", recStatus=" + recStatus + ", recTime=" + recTime + ", userid="
					+ userid + ", username=" + username + ", keys=" + keys + ", feeExpTimeConfirm=" + feeExpTimeConfirm
					+ ", feeExpTime=" + feeExpTime + ", isFeeExp=" + isFeeExp + ", deposit=" + deposit + ", serviceFee="
					+ serviceFee + ", authSyncConfirm=" + authSyncConfirm + ", isEmpty=" + isEmpty + ", feeType="
					+ feeType + ", lockType=" + lockType + ", owner=" + owner + ", driveNeedUpgrade=" + driveNeedUpgrade
					+ ", battery=" + battery + ", getClass()=" + getClass() + ", hashCode()=" + hashCode()
					+ ", toString()=" + super.toString() + "]";
		}
		
	}
}
