/*
 * Wraps a Bluetooth lock reader helper in asynchronous operations: reading a card number, adding
 * and deleting cards, unlocking, reading and clearing stored records, reading battery voltage and
 * setting the lock clock. Each operation calls the callback's pre hook, then starts an AsyncTask.
 * Its doInBackground closes any earlier connection, connects to the given MAC with
 * registerBlueCard, sends one or more Mini_* commands, and stores a status code and message.
 * onPostExecute then closes the connection and picks the success or failure callback from that
 * code. All tasks share the static helper created in init, so init must run before any operation;
 * code 1 means success and -4 means the Bluetooth connection failed.
 */
package com.pelvobex.utils.blueutil;

import android.content.Context;
import android.os.AsyncTask;

import com.pelvobex.SYDReader.Commen;
import com.pelvobex.bluetooth.SYDBlueReaderHelper;
import com.pelvobex.listener.BatvolCallback;
import com.pelvobex.listener.ReadRfidCardCallback;
import com.pelvobex.listener.RfidCardCallback;
import com.pelvobex.listener.RfidHisOpenDoorCallback;
import com.pelvobex.model.OpenDoorResoponse;
import com.pelvobex.tools.util.CommenUtil;
import com.pelvobex.utils.Busi_Idcard_device;
import com.pelvobex.utils.Common;
import com.pelvobex.utils.LogUtils;
import com.pelvobex.utils.StringUtil;
import com.pelvobex.utils.utils;

import java.util.ArrayList;
import java.util.List;

public class LockUtilCommon {
	private AsyncTask<String, Void, Void> mTask = null;
	/**
	 * Static, so every LockUtilCommon instance and task uses the one helper; each call to init
	 * replaces it for all of them.
	 */
	public static SYDBlueReaderHelper mIdUtil;
	/**
	 * Card type and number kept from the last successful ReadRfidCard.
	 */
	private String cardstr = null, cardstrtype = null;
	private Context context;
	public Busi_Idcard_device midHandler = null;
	/**
	 * Records requested per page in ReadLockRecord; the same value sets each page's offset in the
	 * result buffer.
	 */
	private final int PAGESIZE = 20;

	public LockUtilCommon(Context context) {
		super();
		this.context = context;
	}

	/**
	 * The helper reports through the handler's mHandler and is closed at once, so operations start
	 * with no open connection.
	 */
	public void init() {
		midHandler = new Busi_Idcard_device(context);
		mIdUtil = new SYDBlueReaderHelper(midHandler.mHandler, context);
		mIdUtil.close();
	}

	public void close() {
		mIdUtil.close();
	}

	/**
	 * 读卡号
	 * 
	 * @param strMac
	 * @param callback
	 */
	public void ReadRfidCard(final String strMac,
			final ReadRfidCardCallback callback) {
		// The pre hook runs on the caller's thread before the background work starts.
		callback.onReadPre();
		mTask = new AsyncTask<String, Void, Void>() {
			int ret = -1;
			// Output buffers for Mini_Get_CardID_mid: byte 0 of the type, byte 0 of the length,
			// and up to 40 id bytes.
			byte[] card_id_type = new byte[2];
			byte[] card_id_len = new byte[2];
			byte[] card_id = new byte[40];
			int cardid = 0;
			String mResultMsg = "";

			@Override
			protected Void doInBackground(String... arg0) {
				try {
					mIdUtil.close();
					// 连接设备
					if (mIdUtil.registerBlueCard(strMac)) {
						// 读卡号
						ret = mIdUtil.Mini_Get_CardID_mid((byte) 0,
								card_id_type, card_id_len, card_id);
						if (ret == 1) {

						} else {
							mResultMsg = "卡号读取失败";
						}
					} else {
						// -4 separates a connection failure from a command failure, which keeps
						// the code the device returned.
						ret = -4;
						mResultMsg = "蓝牙连接失败";
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (mIdUtil != null)
					mIdUtil.close();

				if (ret != 1) {
					callback.onReadFial(mResultMsg, ret);

				} else {
					String strcardid = "";
					// Type 65 ('A'): the first four id bytes form a little-endian int, e.g. 0x78
					// 0x56 0x34 0x12 gives 0x12345678 = 305419896; a top byte of 0x80 or more
					// gives a negative number.
					if (card_id_type[0] == 65) { // A卡
						cardid = 0;
						cardid |= (card_id[0] & 0x00ff);
						cardid |= ((card_id[1] & 0x00ff) << 8);
						cardid |= ((card_id[2] & 0x00ff) << 16);
						cardid |= ((card_id[3] & 0x00ff) << 24);
						strcardid = String.valueOf(cardid);
					} else {
						// Other types become a hex string of the first card_id_len[0] bytes.
						strcardid = Commen.hax2str(card_id, 0, card_id_len[0]);
					}
					// trim drops the trailing zero byte, so {65, 0} becomes "A".
					cardstrtype = new String(card_id_type).trim();
					cardstr = strcardid;
					callback.onReadSucc(mResultMsg, cardstrtype, cardstr);
				}
				mTask = null;
			}
		}.execute("");
	}

	/**
	 * 添加卡号
	 * 
	 * @param strMac
	 * @param type
	 *            卡号类型(A:数字 B：字母)
	 * @param strCard
	 *            卡号
	 * @param strTimestart
	 *            开始时间
	 * @param strTimeEnd
	 *            结束时间
	 * @param callback
	 */
	public void AddRfidCard(final String strMac, final String type,
			final String strCard, final String strTimestart,
			final String strTimeEnd, final RfidCardCallback callback) {
		callback.onRfidPre();
		mTask = new AsyncTask<String, Void, Void>() {
			int ret = -1;
			String mResultMsg = "";
			byte card_id_type = 0;
			byte[] szTimeStart, szTimeEnd;
			byte[] szPSW = new byte[] {};
			byte[] card_id = null;

			protected void onPreExecute() {
				// Runs on the UI thread. "A" parses strCard as a decimal int and "B" as a hex
				// string; any other type leaves card_id null and the type 0. A non-numeric "A"
				// card makes Integer.valueOf throw here, outside the try in doInBackground.
				if (type.equals("A")) {
					card_id = StringUtil.int2bytes(Integer.valueOf(strCard));
					card_id_type = 65;
				} else if (type.equals("B")) {
					card_id = StringUtil.hexstr2byte(strCard);
					card_id_type = 66;
				}
				// Both times go through overrideTime, so "yyyy-MM-dd HH:mm:ss" is sent as the 14
				// characters "yyyyMMddHHmmss".
				String strts = overrideTime(strTimestart);
				String strte = overrideTime(strTimeEnd);
				szTimeStart = strts.getBytes();
				szTimeEnd = strte.getBytes();
				super.onPreExecute();
			};

			@Override
			protected Void doInBackground(String... arg0) {
				try {
					mIdUtil.close();

					// 连接
					if (mIdUtil.registerBlueCard(strMac)) {
						// 添加卡号
						ret = mIdUtil.Mini_Add_CardId_mid(card_id_type,
								card_id, szTimeStart, szTimeEnd, szPSW);
						// Success returns with an empty message; code 2 means the card is already
						// stored, and it is reported as a failure.
						if (ret == 1)
							return null;
						else if (ret == 2)
							mResultMsg = "卡号重复";
						else
							mResultMsg = "卡号添加失败";
					} else {
						ret = -4;
						mResultMsg = "蓝牙连接失败";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (mIdUtil != null)
					mIdUtil.close();

				if (ret == 1) {
					callback.onRfidSucc(mResultMsg, ret);
				} else {
					callback.onRfidFial(mResultMsg, ret);
				}
				mTask = null;
			}
		}.execute("");
	}

	/**
	 * 门锁开门
	 * 
	 * @param strMac
	 * @param callback
	 */
	public void OpenLockbyBlue(final String strMac,
			final RfidCardCallback callback) {
		callback.onRfidPre();
		mTask = new AsyncTask<String, Void, Void>() {
			int ret = -1;
			String mResultMsg = "";

			@Override
			protected Void doInBackground(String... arg0) {
				try {
					mIdUtil.close();
					// 连接
					if (mIdUtil.registerBlueCard(strMac)) {
						// 开锁
						ret = mIdUtil.Mini_just_unlock_mid((byte) 1);
						if (ret == 1) {

						} else {
							mResultMsg = "开锁失败";
						}
					} else {
						ret = -4;
						mResultMsg = "蓝牙连接失败";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (mIdUtil != null)
					mIdUtil.close();
				if (ret == 1) {
					callback.onRfidSucc(mResultMsg, ret);

				} else {
					callback.onRfidFial(mResultMsg, ret);
				}
				mTask = null;
			}
		}.execute("");
	}

	/**
	 * 读取锁数据
	 * 
	 * @param strMac
	 * @param callback
	 */
	public void ReadLockRecord(final String strMac,
			final RfidHisOpenDoorCallback callback) {
		callback.onRfidPre();
		mTask = new AsyncTask<String, Void, Void>() {
			// szRecordArr receives every record back to back, 49 bytes each; rzCardNum[0] receives
			// the record count.
			byte[] szRecordArr = null;
			short[] rzCardNum = new short[2];
			int ret = -1;
			String mResultMsg = "";

			@Override
			protected Void doInBackground(String... arg0) {
				try {
					mIdUtil.close();

					// 连接
					if (mIdUtil.registerBlueCard(strMac)) {
						// 获取记录总数
						ret = mIdUtil.Mini_Get_CardNum_mid(
								(byte) 1, rzCardNum);
						if (ret == 1) {
							if (rzCardNum[0] > 0) {
								// Pages of 20 records, e.g. 45 records give 45/20+1 = 3 pages of
								// 20, 20 and 5.
								byte pageCount = (byte) (rzCardNum[0] / PAGESIZE + 1);
								short page = 0;
								byte[] svNum = new byte[2];
								short[] rzNum = new short[2];
								short[] rzOut = new short[2];
								byte[] rzBuff = new byte[1024];
								byte sz;
								// 每条记录49字节
								szRecordArr = new byte[rzCardNum[0] * 49];
								while (page < pageCount) {
									// A page is full when its last record still falls within the
									// count; otherwise it holds only the remainder.
									if ((page + 1) * PAGESIZE <= rzCardNum[0])
										sz = PAGESIZE;
									else
										sz = (byte) (rzCardNum[0] % PAGESIZE);
									ret = mIdUtil.Mini_Get_LockRecord_mid(sz,
											page, svNum, rzNum, rzOut, rzBuff);
									if (ret != 1) {
										mResultMsg = "记录数据获取失败";
										break;
									}
									// Copies rzOut[0] bytes into that page's slot, e.g. page 2
									// starts at 2*20*49 = 1960.
									System.arraycopy(rzBuff, 0, szRecordArr,
											page * PAGESIZE * 49, rzOut[0]);
									page++;

								}
							} else {
								// An empty log sets -1, which onPostExecute reports through
								// onRfidSucc with a null list, not as a failure.
								ret = -1;
								mResultMsg = "无开锁记录数据";
							}
						} else {
							mResultMsg = "记录列表总数获取失败";
						}
					} else {
						ret = -4;
						mResultMsg = "蓝牙连接失败";
					}

				} catch (Exception e) {
					e.printStackTrace();
					// -2 marks an exception during the transfer, so it reaches onRfidFial.
					ret = -2;
					mResultMsg = "记录数据获取失败";
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (mIdUtil != null)
					mIdUtil.close();
				if (ret == -1) {
					callback.onRfidSucc(mResultMsg, null);
				} else if (ret == 1) {
					List<OpenDoorResoponse> list = new ArrayList<OpenDoorResoponse>();
					// Record layout: bytes 0-13 are the time text, 14 the lock type, 15 the id
					// type, 16 the id length, and the id starts at 17.
					for (int i = 0; i < rzCardNum[0]; i++) {
						byte[] szDate = new byte[14];
						System.arraycopy(szRecordArr, i * 49, szDate, 0, 14);
						String dateTime = new String(szDate).trim();
						byte[] szLockType = new byte[1];
						System.arraycopy(szRecordArr, i * 49 + 14, szLockType,
								0, 1);
						byte[] szIdType = new byte[1];
						System.arraycopy(szRecordArr, i * 49 + 15, szIdType, 0,
								1);
						byte idLen = (byte) (szRecordArr[i * 49 + 16] & 0xff);
						byte[] szId = new byte[idLen];
						System.arraycopy(szRecordArr, i * 49 + 17, szId, 0,
								idLen);
						String strCommand = "";
						// The id is decoded the same way as in ReadRfidCard: a little-endian int
						// for type 65, otherwise hex.
						if (szIdType[0] == 65) {
							int cardid = 0;
							cardid |= (szId[0] & 0x00ff);
							cardid |= ((szId[1] & 0x00ff) << 8);
							cardid |= ((szId[2] & 0x00ff) << 16);
							cardid |= ((szId[3] & 0x00ff) << 24);
							strCommand = String.valueOf(cardid);
						} else {
							strCommand = Commen.hax2str(szId, 0, idLen);
						}
						OpenDoorResoponse response = new OpenDoorResoponse();
						// The trimmed 14-character time text goes through utils.dateFormat before
						// it is stored.
						response.setTime(utils.dateFormat(dateTime));
						response.setIDNUM(strCommand);
						list.add(response);
					}
					callback.onRfidSucc(mResultMsg, list);
				} else {
					callback.onRfidFial(mResultMsg, ret);
				}
				mTask = null;
			}
		}.execute("");
	}

	/**
	 * 删除锁数据
	 * 
	 * @param strtype
	 *            记录类型
	 * @param strMac
	 * @param callback
	 */
	public void DelLockData(final String strtype, final String strMac,
			final RfidCardCallback callback) {
		callback.onRfidPre();
		mTask = new AsyncTask<String, Void, Void>() {
			int ret = -1;
			String mResultMsg = "";

			@Override
			protected Void doInBackground(String... arg0) {
				// strtype is parsed as a decimal record type and used for both the count and the
				// delete; this parse is outside the try.
				int iType = Integer.valueOf(strtype);
				short[] szCardNum = new short[2];
				try {
					mIdUtil.close();
					if (mIdUtil.registerBlueCard(strMac)) {
						ret = mIdUtil.Mini_Get_CardNum_mid((byte) iType,
								szCardNum);
						if (ret == 1) {
							// Deletes only when records exist. With zero records ret stays 1 from
							// the count call, so onRfidSucc is called with the "no records"
							// message.
							if (szCardNum[0] > 0) {
								ret = mIdUtil.Mini_Del_LockData_mid((byte) iType);
								if (ret == 1) {

								} else {
									mResultMsg = "数据删除失败";
								}
							} else {
								mResultMsg = "无记录数据";
							}
						} else {
							mResultMsg = "获取记录数据数失败";
						}
					} else {
						ret = -4;
						mResultMsg = "蓝牙连接失败";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (mIdUtil != null)
					mIdUtil.close();
				if (ret == 1) {
					callback.onRfidSucc(mResultMsg, ret);
				} else {
					callback.onRfidFial(mResultMsg, ret);
				}
				mTask = null;
			}
		}.execute("");
	}

	/**
	 * 获取电池电压
	 * 
	 * @param strMac
	 * @param callback
	 */
	public void getBatVolbyblue(final String strMac,
			final BatvolCallback callback) {
		callback.onReadPre();
		mTask = new AsyncTask<String, Void, Void>() {
			int ret = -1;
			String mResultMsg = "";
			int[] szBatVol = new int[2];
			String mStrVolt = null;

			@Override
			protected Void doInBackground(String... arg0) {
				try {
					mIdUtil.close();
					if (mIdUtil.registerBlueCard(strMac)) {
						ret = mIdUtil.Mini_Get_Vlotage_mid(szBatVol);
						if (ret == 1) {
							// Splits the value by 1000 with a three-digit zero-padded fraction,
							// e.g. 3650 gives "3.650" and 3005 gives "3.005".
							mStrVolt = String.format("%d.%03d",
									szBatVol[0] / 1000, szBatVol[0] % 1000);
						} else {
							mResultMsg = "锁电压获取失败";
						}
					} else {
						ret = -4;
						mResultMsg = "蓝牙连接失败";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Only this task, delRfidCard and setTimebyBlue end the shared progress bar.
				Common.progressbarEnd();
				if (mIdUtil != null)
					mIdUtil.close();
				if (ret == 1) {
					callback.onReadSucc(mResultMsg, mStrVolt);
				} else {
					callback.onReadFial(mResultMsg, ret);
				}
				mTask = null;
			}
		}.execute("");
	}

	/**
	 * 删除卡号
	 * 
	 * @param type
	 * @param strMac
	 * @param strCard
	 * @param callback
	 */
	public void delRfidCard(final String type, final String strMac,
			final String strCard, final RfidCardCallback callback) {
		callback.onRfidPre();
		mTask = new AsyncTask<String, Void, Void>() {
			int ret = -1;
			// Unlike the other tasks the message starts null, so a plain success reports a null
			// message.
			private String mResultMsg;
			byte[] card_id = null;
			byte card_id_type = 0;

			protected void onPreExecute() {
				super.onPreExecute();
				if (type.equals("A")) {
					// Same conversion as in AddRfidCard, but through CommenUtil instead of
					// StringUtil.
					card_id = CommenUtil.int2bytes(Integer.valueOf(strCard));
					card_id_type = 65;
				} else if (type.equals("B")) {
					card_id = CommenUtil.hexstr2byte(strCard);
					card_id_type = 66;
				}
			};

			@Override
			protected Void doInBackground(String... arg0) {
				try {
					mIdUtil.close();
					// 连接设备
					if (mIdUtil.registerBlueCard(strMac)) {

						ret = mIdUtil.Mini_Del_CardId_mid(card_id_type, card_id);
						if (ret == 1)
							return null;
						else if (ret == 2)
							mResultMsg = "未查找到该卡号";// 卡号未找到
						else
							mResultMsg = "卡号删除失败";
					} else {
						ret = -4;
						mResultMsg = "蓝牙连接失败";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (mIdUtil != null)
					mIdUtil.close();
				Common.progressbarEnd();
				if (ret == 1) {
					callback.onRfidSucc(mResultMsg, ret);
				} else if (ret == 2) {
					// Code 2 (card not found) goes to onRfidSucc, so callers treat a missing card
					// as a success with its own message.
					callback.onRfidSucc(mResultMsg, ret);
				} else {
					callback.onRfidFial(mResultMsg, ret);
				}
				mTask = null;
			}
		}.execute("");
	}

	/**
	 * 同步时间
	 * 
	 * @param strTime
	 * @param strMac
	 * @param callback
	 */
	public void setTimebyBlue(final String strTime, final String strMac,
			final RfidCardCallback callback) {
		callback.onRfidPre();
		mTask = new AsyncTask<String, Void, Void>() {
			int ret = -1;
			String mResultMsg;
			byte[] szTime = null;
			byte[] rzTime = new byte[14];

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The string's bytes are sent as they are (platform default charset), without
				// overrideTime, so the caller must pass the form the lock expects.
				szTime = strTime.getBytes();
			}

			@Override
			protected Void doInBackground(String... arg0) {
				try {
					mIdUtil.close();
					if (mIdUtil.registerBlueCard(strMac)) {
						// Mode 1 writes szTime; on success the mode 0 call fills rzTime, and any
						// failure of that second call is forced to -1.
						ret = mIdUtil.Mini_Set_Time_mid(
								(byte) 1, szTime);
						if (ret == 1) {
							ret = mIdUtil.Mini_Set_Time_mid(
									(byte) 0, rzTime);
							if (ret == 1)
								mResultMsg = "锁时间同步成功"; // 读取时间结束
							else {
								ret = -1;
								mResultMsg = "锁时间同步失败";
							}
						} else {
							// A failed write keeps the device's own code in ret.
							mResultMsg = "锁时间同步失败";
						}

					} else {
						ret = -4;
						mResultMsg = "蓝牙连接失败";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				Common.progressbarEnd();
				if (mIdUtil != null)
					mIdUtil.close();
				if (ret == 1)
					callback.onRfidSucc(mResultMsg, ret);
				else
					callback.onRfidFial(mResultMsg, ret);
				mTask = null;
			}
		}.execute("");
	}

	/**
	 * Joins the parts on both sides of the first space after removing '-' and ':', e.g.
	 * "yyyy-MM-dd HH:mm:ss" becomes "yyyyMMddHHmmss". Input with no space makes strTime[1] throw
	 * ArrayIndexOutOfBoundsException. The result is logged.
	 */
	public String overrideTime(String dateTime) {
		String time = "";
		String[] strTime = dateTime.split(" ");
		String split_date[] = strTime[0].split("-");
		String split_time[] = strTime[1].split(":");
		for (int i = 0; i < split_date.length; i++) {
			time += split_date[i];
		}
		for (int j = 0; j < split_time.length; j++) {
			time += split_time[j];

		}
		LogUtils.e(time);
		return time;

	}

}
