/*
 * Wraps one NativeOcr with the handles a recognition needs and turns the native field list into
 * Bizcard text. Callers start the engine, load an image, optionally check it, run doImageBCR, read
 * fields, then free fields, image and engine, as OcrAdapter.recognize does. Each handle is kept
 * twice: in a one-element array passed to native calls and as a plain long used by the others. A
 * cursor walks the field list from the head returned by doImageBCR until it reaches 0.
 */
package scan.idcard.reg;

public class OcrEngine {
	/**
	 * The two id tables overlap: 3 is BIDC_CARDNO in one and BIDC_SEX_M71 in the other, so the
	 * same field id lands in different Bizcard arrays depending on Global.gTerminalType.
	 */
	private static final int BIDC_NAME = 1;//姓名
	private static final int BIDC_CARDNO_M71 = 2;//身份证号码
	private static final int BIDC_SEX_M71 = 3;//性别
	private static final int BIDC_FOLK_M71 = 4;//民族
	private static final int BIDC_BIRTHDAY = 5;//出生日期
	private static final int BIDC_ADDRESS = 6;//地址
	private static final int BIDC_CARDNO = 3;//身份证号码
	private static final int BIDC_ISSUE_AUTHORITY = 7;//公安局
	private static final int BIDC_VALID_PERIOD_M71 = 8;//有效期
	private static final int BIDC_VALID_PERIOD = 9;//有效期
	private static final int BIDC_SEX = 4;//性别
	private static final int BIDC_FOLK = 11;//民族

	protected long m_ppEngine[] = null;
	protected long m_ppImage[] = null;
	protected long m_ppField[] = null;
	protected long m_pEngine = 0;
	protected long m_pImage = 0;
	protected long m_pField = 0;
	protected long m_pCurField = 0;
	protected NativeOcr mOcr = null;
	protected boolean mBeCancel = false;

	/**
	 * Creating the NativeOcr clears the shared static cancel flag, so a cancel raised before this
	 * constructor runs is cleared.
	 */
	public OcrEngine() {
		m_ppEngine = new long[1];
		m_ppImage = new long[1];
		m_ppField = new long[1];
		mOcr = new NativeOcr();
	}

	/**
	 * Drops references and zeroes handles without any native free, so closeBCR, freeImage and
	 * freeBFields must run first; afterwards those three do nothing.
	 */
	public void finalize() {
		m_ppEngine = null;
		m_ppImage = null;
		m_ppField = null;
		mOcr = null;
		m_pEngine = 0;
		m_pImage = 0;
		m_pField = 0;
	}

	public boolean startBCR(final String cfgpath, final String libDir, int idCardType) {
		// Only a return of 1 copies the engine handle out of m_ppEngine[0]; any other value leaves
		// m_pEngine unchanged.
		if (1 == mOcr.startBCR(m_ppEngine, StringManager.convertUnicodeToAscii(libDir),
				StringManager.convertUnicodeToAscii(cfgpath), idCardType)) {
			m_pEngine = m_ppEngine[0];
			return true;
		} else {
			return false;
		}
	}

	public boolean doImageBCR() {
		mBeCancel = false;
		final int ret = mOcr.doImageBCR(m_pEngine, m_pImage, m_ppField);
		if (ret == 1) {
			// The list head also becomes the read cursor, so fields2Bizcard starts at the first
			// field.
			m_pField = m_ppField[0];
			m_pCurField = m_pField;
			return true;
		} else {
			// 3: recognition was cancelled
			if (ret == 3) {
				mBeCancel = true;
			}
			return false;
		}
	}

	public void closeBCR() {
		// Zeroing both copies keeps later calls from passing the closed engine handle again.
		if (m_ppEngine != null && mOcr != null) {
			mOcr.closeBCR(m_ppEngine);
			m_ppEngine[0] = 0;
			m_pEngine = 0;
		}
	}

	public long getYData(byte vbytes[], int iw, int ih) {
		return mOcr.getYData(vbytes, iw, ih);
	}

	public boolean loadImageMem(final long pBits, int gwidth, int gheight, int biBitCount) {
		// A 0 bitmap pointer or a 0 handle from the engine means failure; m_ppImage is filled only
		// on success, for freeImage.
		if (pBits == 0) {
			return false;
		}
		m_pImage = mOcr.loadImageMem(m_pEngine, pBits, gwidth, gheight, biBitCount);
		if (m_pImage == 0) {
			return false;
		}
		m_ppImage[0] = m_pImage;
		return true;
	}

	public void freeImage() {
		if (mOcr != null) {
			mOcr.freeImage(m_pEngine, m_ppImage);
			m_ppImage[0] = 0;
			m_pImage = 0;
		}
	}

	public boolean isBlurImage() {
		// Only a check result of 2, at the level set in Global.mImageCheckingLevel, counts as
		// blurry; false once mOcr is gone.
		return ((mOcr != null) && (mOcr.imageChecking(m_pEngine, m_pImage, Global.mImageCheckingLevel) == 2));
	}

	public boolean isCancel() {
		return mBeCancel;
	}

	public static void cancel() {
		NativeOcr.setCancel(true);
	}

	public int getFieldId() {
		return mOcr.getFieldId(m_pCurField);
	}

	public String getFieldText(int lang) {
		// Fixed 512-byte buffer, decoded by StringManager.convertGbkToUnicode; lang is not used.
		byte vbytes[] = new byte[1024 / 2];
		mOcr.getFieldText(m_pCurField, vbytes, 1024 / 2);
		return StringManager.convertGbkToUnicode(vbytes);
	}

	public void getNextField() {
		if (!isFieldEnd()) {
			m_pCurField = mOcr.getNextField(m_pCurField);
		}
	}

	public boolean hasPinYin() {
		return 1 == mOcr.hasPinYin(m_pCurField);
	}

	public String getPinYin() {
		byte vbytes[] = new byte[512 / 2];
		mOcr.getPinYin(m_pCurField, vbytes, 512 / 2);
		return StringManager.convertGbkToUnicode(vbytes);
	}

	public boolean isFieldEnd() {
		return (m_pCurField == 0) ? true : false;
	}

	public void freeBFields() {
		if (mOcr != null) {
			// Frees the whole list from its head m_pField, not from the cursor, and clears the
			// cursor so isFieldEnd turns true.
			mOcr.freeBField(m_pEngine, m_pField, 0);
			m_ppField[0] = 0;
			m_pField = 0;
			m_pCurField = 0;
		}
	}

	/**
	 * Appends each field's text to the next slot of the Bizcard array for its id, starting at the
	 * current cursor. Each field type has its own index, counted up to Bizcard.LEN_ALL, and
	 * further fields of that type are dropped: with LEN_ALL of at least 3, three name fields fill
	 * BIDC_NAME[0], [1] and [2]. Text is concatenated onto what a slot already holds. The walk
	 * consumes the cursor, so a second call without a new doImageBCR reads nothing. Returns false
	 * only for a null bizcard.
	 */
	public boolean fields2Bizcard(Bizcard bizcard, int lang) {
		if (bizcard == null) {
			return false;
		}
		int BIDC_NAME_INDEX, BIDC_BIRTHDAY_INDEX, BIDC_SEX_INDEX, BIDC_ADDRESS_INDEX, BIDC_CARDNO_INDEX, BIDC_ISSUE_AUTHORITY_INDEX, BIDC_VALID_PERIOD_INDEX, BIDC_FOLK_INDEX;
		BIDC_NAME_INDEX = BIDC_BIRTHDAY_INDEX = BIDC_SEX_INDEX = BIDC_ADDRESS_INDEX = 0;
		BIDC_CARDNO_INDEX = BIDC_ISSUE_AUTHORITY_INDEX = BIDC_VALID_PERIOD_INDEX = BIDC_FOLK_INDEX = 0;
		while (!isFieldEnd()) {
			// terminal type 2 uses the M71 field ids
			if (Global.gTerminalType == 2) {
				switch (getFieldId()) {
					case BIDC_NAME:
						if (BIDC_NAME_INDEX < Bizcard.LEN_ALL) {
							bizcard.BIDC_NAME[BIDC_NAME_INDEX] = bizcard.BIDC_NAME[BIDC_NAME_INDEX] +
									getFieldText(lang);
							BIDC_NAME_INDEX++;
						}
						break;
					case BIDC_CARDNO_M71:
						if (BIDC_CARDNO_INDEX < Bizcard.LEN_ALL) {
							bizcard.BIDC_CARDNO[BIDC_CARDNO_INDEX] = bizcard.BIDC_CARDNO[BIDC_CARDNO_INDEX] +
									getFieldText(lang);
							BIDC_CARDNO_INDEX++;
						}
						break;
					case BIDC_SEX_M71:
						if (BIDC_SEX_INDEX < Bizcard.LEN_ALL) {
							bizcard.BIDC_SEX[BIDC_SEX_INDEX] = bizcard.BIDC_SEX[BIDC_SEX_INDEX] +
									getFieldText(lang);
							BIDC_SEX_INDEX++;
						}
						break;
					case BIDC_BIRTHDAY:
						if (BIDC_BIRTHDAY_INDEX < Bizcard.LEN_ALL) {
							bizcard.BIDC_BIRTHDAY[BIDC_BIRTHDAY_INDEX] = bizcard.BIDC_BIRTHDAY[BIDC_BIRTHDAY_INDEX] +
									getFieldText(lang);
							BIDC_BIRTHDAY_INDEX++;
						}
						break;
					case BIDC_ADDRESS:
						if (BIDC_ADDRESS_INDEX < Bizcard.LEN_ALL) {
							bizcard.BIDC_ADDRESS[BIDC_ADDRESS_INDEX] = bizcard.BIDC_ADDRESS[BIDC_ADDRESS_INDEX] +
									getFieldText(lang);
							BIDC_ADDRESS_INDEX++;
						}
						break;
					case BIDC_ISSUE_AUTHORITY:
						if (BIDC_ISSUE_AUTHORITY_INDEX < Bizcard.LEN_ALL) {
							bizcard.BIDC_ISSUE_AUTHORITY[BIDC_ISSUE_AUTHORITY_INDEX] = bizcard.BIDC_ISSUE_AUTHORITY[BIDC_ISSUE_AUTHORITY_INDEX] +
									getFieldText(lang);
							BIDC_ISSUE_AUTHORITY_INDEX++;
						}
						break;
					case BIDC_VALID_PERIOD_M71:
						if (BIDC_VALID_PERIOD_INDEX < Bizcard.LEN_ALL) {
							bizcard.BIDC_VALID_PERIOD[BIDC_VALID_PERIOD_INDEX] = bizcard.BIDC_VALID_PERIOD[BIDC_VALID_PERIOD_INDEX] +
									getFieldText(lang);
							BIDC_VALID_PERIOD_INDEX++;
						}
						break;

					case BIDC_FOLK_M71:
						if (BIDC_FOLK_INDEX < Bizcard.LEN_ALL) {
							bizcard.BIDC_FOLK[BIDC_FOLK_INDEX] = bizcard.BIDC_FOLK[BIDC_FOLK_INDEX] +
									getFieldText(lang);
							BIDC_FOLK_INDEX++;
						}
						break;

					default:
						break;
				} // end switch
			} else {
				switch (getFieldId()) {
					case BIDC_NAME:
						if (BIDC_NAME_INDEX < Bizcard.LEN_ALL) {
							bizcard.BIDC_NAME[BIDC_NAME_INDEX] = bizcard.BIDC_NAME[BIDC_NAME_INDEX] +
									getFieldText(lang);
							BIDC_NAME_INDEX++;
						}
						break;
					case BIDC_CARDNO:
						if (BIDC_CARDNO_INDEX < Bizcard.LEN_ALL) {
							bizcard.BIDC_CARDNO[BIDC_CARDNO_INDEX] = bizcard.BIDC_CARDNO[BIDC_CARDNO_INDEX] +
									getFieldText(lang);
							BIDC_CARDNO_INDEX++;
						}
						break;
					case BIDC_SEX:
						if (BIDC_SEX_INDEX < Bizcard.LEN_ALL) {
							bizcard.BIDC_SEX[BIDC_SEX_INDEX] = bizcard.BIDC_SEX[BIDC_SEX_INDEX] +
									getFieldText(lang);
							BIDC_SEX_INDEX++;
						}
						break;
					case BIDC_BIRTHDAY:
						if (BIDC_BIRTHDAY_INDEX < Bizcard.LEN_ALL) {
							bizcard.BIDC_BIRTHDAY[BIDC_BIRTHDAY_INDEX] = bizcard.BIDC_BIRTHDAY[BIDC_BIRTHDAY_INDEX] +
									getFieldText(lang);
							BIDC_BIRTHDAY_INDEX++;
						}
						break;
					case BIDC_ADDRESS:
						if (BIDC_ADDRESS_INDEX < Bizcard.LEN_ALL) {
							bizcard.BIDC_ADDRESS[BIDC_ADDRESS_INDEX] = bizcard.BIDC_ADDRESS[BIDC_ADDRESS_INDEX] +
									getFieldText(lang);
							BIDC_ADDRESS_INDEX++;
						}
						break;
					case BIDC_ISSUE_AUTHORITY:
						if (BIDC_ISSUE_AUTHORITY_INDEX < Bizcard.LEN_ALL) {
							bizcard.BIDC_ISSUE_AUTHORITY[BIDC_ISSUE_AUTHORITY_INDEX] = bizcard.BIDC_ISSUE_AUTHORITY[BIDC_ISSUE_AUTHORITY_INDEX] +
									getFieldText(lang);
							BIDC_ISSUE_AUTHORITY_INDEX++;
						}
						break;
					case BIDC_VALID_PERIOD:
						if (BIDC_VALID_PERIOD_INDEX < Bizcard.LEN_ALL) {
							bizcard.BIDC_VALID_PERIOD[BIDC_VALID_PERIOD_INDEX] = bizcard.BIDC_VALID_PERIOD[BIDC_VALID_PERIOD_INDEX] +
									getFieldText(lang);
							BIDC_VALID_PERIOD_INDEX++;
						}
						break;
					case BIDC_FOLK:
						if (BIDC_FOLK_INDEX < Bizcard.LEN_ALL) {
							bizcard.BIDC_FOLK[BIDC_FOLK_INDEX] = bizcard.BIDC_FOLK[BIDC_FOLK_INDEX] + getFieldText(lang);
							BIDC_FOLK_INDEX++;
						}
						break;
					default:
						break;
				} // end switch
			}
			// Pinyin is gathered from every field that has it, whatever its id, including ids the
			// switch skips, with a space after each piece.
			if (hasPinYin()) {
				bizcard.PinYin += getPinYin();
				bizcard.PinYin += " ";
			}
			getNextField();
		}

		return true;
	} //end fields2Bizcard
}
