/*
 * Wraps JniCall native device calls (battery, audio, PSAM and SIM cards, printer, RFID, scan gun,
 * modem, keys, PS/2, ID card, GPIO, firmware update) and a Common helper for camera and picture
 * work into int-returning methods. Mini_Init loads the device session under the lock taken through
 * Interface and then starts a background thread that polls the battery every 1.5 s. Nearly every
 * device wrapper checks JniCall.mLoadLibraryOk (-128), then mInitok (-1), then brackets the native
 * call with Interface.acquire or tryAcquire and Interface.release. Screen on and off broadcasts
 * set the volatile low-power fields, and the poll thread reads them each tick to enter or leave
 * the device's low-power mode. Mini_release stops the poll thread and closes the session, so
 * Mini_Init must come first and Mini_release last.
 */
package slam.ajni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.Log;

import cn.com.shptbm.idcr.DecodeWlt;
import com.pelvobex.Protocol.Psam_information_cls;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import scan.idcard.reg.Common;

public class AJniMethod 
{ 
	/**
	 * Obtained lazily by Mini_Init or Mini_psam_apdu_register and null until one of them runs, so
	 * methods that use it without a null check need one of those calls first.
	 */
	private JniCall mJni = null;
	
	/**
	 * Helper for the camera and picture methods, fetched in the constructor; those methods talk to
	 * it directly without taking the Interface lock.
	 */
	private Common mCommon = null;
	
	/**
	 * Set true only when baseInit succeeds, and cleared by Mini_release or a failed baseInit.
	 * Every guarded wrapper returns -1 while it is false, and Mini_Init returns early while it is
	 * true.
	 */
	private boolean mInitok = false;

	/**
	 * One-element out arrays that the native battery detect fills. Mini_Init seeds them, the poll
	 * thread refreshes them under the lock, and Mini_battery_detect copies element 0 of each out
	 * under the same lock.
	 */
	private byte[] mPwrType = new byte[1];
	private short[] mPwrVol = new short[1];
	/**
	 * Counts consecutive failed battery polls and is touched only by the poll thread; it goes back
	 * to 0 on any success and when it reaches 3, which triggers a device reset.
	 */
	private byte mPwrDetFail = 0;
	/**
	 * The stop signal of the latest poll thread, new with no permits for each thread; each
	 * release() is one stop request for it.
	 */
	private volatile Semaphore mBatDetExit = new Semaphore(0);
	
    /**
     * Besides 0, 1 and 2, the value -1 is used: the screen-on broadcast sets it when the mode was
     * 2, and the poll thread answers it on its next tick by calling Mini_lowpower_exit. It is
     * volatile because the broadcast receiver and the poll thread both write it.
     */
    private volatile byte mLowPowerMode = 0; //0: active mode; 1: sleep mode; 2: system sleep mode
    /**
     * Counts poll ticks while the mode is 1 or 2. -1 restarts a countdown, so the first increment
     * brings it to 0; a byte is wide enough since the largest value reached is 100.
     */
    private volatile byte mLowPowerCnt = -1;
    private volatile byte mLowPowerActive = 1; //0: switch sleep mode disable; 1: switch sleep mode enable
    
    /**
     * The context the screen receiver is registered with. It is null when nothing is registered,
     * and Mini_lowpower_deinit uses that to tell whether there is anything to unregister.
     */
    private Context mContext;
    
    /**
     * Returned by Mini_version_get for any verType above 5, without touching the device.
     */
    private String mJarVersion = "2014.02.28-15:30:00";

	/**
	 * mCommon is always null when construction begins, so every instance fetches the shared Common
	 * instance here.
	 */
	public AJniMethod()
	{
		if(mCommon == null)
		{
			mCommon = Common.getInstance();
		}
	}
	
	/**
	 * Forwards the path to the Common helper; it checks neither the library state nor mInitok.
	 */
	public void Mini_InitLibDir(String path){
		mCommon.initLibDir(path);
	}
 
	/**
	 * Opens the device session: it sets up audio, runs baseInit under the lock, takes a first
	 * battery reading and starts the poll thread. It returns 1 on success or when already
	 * initialized, -128 if the native library did not load, and -1 if the lock is busy or init
	 * fails.
	 */
	public int Mini_Init() 
	{		
		Log.e("", " mInitok=="+mInitok);
		// A repeated call returns here, so only one poll thread is started per successful init.
		if(mInitok)
		{
			Log.e("", " already init ok!");
			return 1;		
		}
		
		if(mJni == null)
		{
			mJni = JniCall.getInstance();
		}
		
		// Returns before any native call when the library failed to load.
		if(!JniCall.mLoadLibraryOk)
		{
			return -128;
		}		
		
		// Audio is set up before the lock is taken and before the device is initialized, so it
		// runs on every attempt made while not initialized.
		mJni.Mini_audio_init();
		mJni.Mini_audio_switch((byte)1);  
		
		// Uses tryAcquire, so a held lock makes the call fail with -1 instead of proceeding.
		if(!Interface.tryAcquire())
		{
			return -1;
		}
		
		// baseInit does not release the lock itself, so the failure path releases it here.
		if (baseInit() == false)
		{
			Interface.release();
			return -1;
		}
        
    	// Seeds mPwrType and mPwrVol so Mini_battery_detect has a reading before the first 1.5 s
    	// poll tick; the result is not checked, and on failure the arrays keep their previous
    	// contents.
    	mJni.Mini_battery_detect(mPwrType, mPwrVol);       	
        Interface.release();
        // The thread is started only after the lock is released, because each of its ticks must
        // win tryAcquire before it touches the device.
        batteryDetStart();
		
		Log.e("", " mInitok=="+mInitok);
		return 1;
	}
	
	/**
	 * Closes the session. It returns 1 when not initialized or when released, -128 if the library
	 * is missing, and -1 if the lock cannot be acquired.
	 */
	public int Mini_release() 
	{
		if(!mInitok)
		{
			return 1;
		}

		if(!JniCall.mLoadLibraryOk)
		{
			return -128;
		}
		
		// The stop request goes first, so the poll thread returns at its next 1.5 s wait instead
		// of starting another tick against the closing device.
		batteryDetExit();
		
        mJni.Mini_audio_switch((byte)0);
        mJni.Mini_audio_deinit();
        
		// Waiting for the lock lets any poll tick or wrapper call in progress finish before the
		// native session is released.
		if(Interface.acquire())
		{                          
			mJni.Mini_release();
			mInitok = false;
            Interface.release();           
          
            return 1;
		}
		
		return -1;
	}
	
	/**
	 * Runs with the lock held by Mini_Init. It makes up to 2 attempts: if native init fails, it
	 * releases, sleeps 2 s and retries, so two failures cost about 4 s. A failed factory-code or
	 * terminal-type read stops at once with no retry. The outcome is left in mInitok and returned.
	 */
	private boolean baseInit()
	{
		for (int i = 0; i < 2; i++)
		{
	        // The OS type comes from Interface and is passed to every native init, including the
	        // re-init done by the poll thread.
	        if (mJni.Mini_Init(Interface.getOSType()) != 1)
	        {
	        	 mJni.Mini_release();
	             SystemClock.sleep(2 * 1000);	             
	             continue;
	        }
	        
	        // break rather than continue: the session opened, but identification failed, and that
	        // does not get a second attempt.
	        if (!Interface.getFactoryCode())
	        {
	            break;
	        }
	        
	        if (!Interface.getTerminalType())
	        {
	            break;
	        }
	        
	        mInitok = true;
	        return true;
		}
		
		mInitok = false;
		
		return false;
	}

	/**
	 * Starts a thread that runs one tick per 1.5 s: if lowpowerProc says so it skips the tick,
	 * otherwise it tries the lock, reads the battery, pushes the reading to the native side and
	 * counts failures. It ends only when its own semaphore is released or the wait is interrupted.
	 */
	private void batteryDetStart()
    {
		// A fresh semaphore holds no signal left over from an earlier release, and an older
		// thread still waiting on its own one keeps the stop meant for it.
		final Semaphore exit = mBatDetExit = new Semaphore(0);
		new Thread()
		{
			public void run()
			{		
				try 
				{
					for (;;)
					{
						// The timed wait doubles as the tick delay: a timeout (false) means run a
						// tick, and a permit (true) means stop.
						if (!exit.tryAcquire(1500, TimeUnit.MILLISECONDS))
						{
							// While the device is asleep or counting down to sleep, the tick does
							// no battery poll.
							if (lowpowerProc())
							{
								continue;
							}
							
							// A busy lock skips this tick rather than blocking, so a long wrapper
							// call only delays polling by whole ticks.
							if (!Interface.tryAcquire())
							{
								continue;
							}
							
		                    // A success refreshes the cached fields that Mini_battery_detect hands
		                    // out.
		                    if (mJni.Mini_battery_detect(mPwrType, mPwrVol) == 1)
		                    {
		                        // OS subtype 3 still gets the cached reading but does not have it
		                        // pushed back through Mini_battery_update.
		                        if (Interface.mOsSubType != 3)
		                        {
		                        	mJni.Mini_battery_update(mPwrType[0], mPwrVol[0]);
		                        }
		                        
		                        mPwrDetFail = 0;
		                    }
		                    else
		                    {
		                    	// Example: fail, fail, fail takes the counter to 1, 2, 3; the
		                    	// third tick resets the device and sets the counter to 0. A
		                    	// success in between also sets it to 0.
		                    	mPwrDetFail++;
		                    	
		                        if (mPwrDetFail >= 3)
		                        {
		                        	mPwrDetFail = 0;
		                        	// The recovery is release, hardware reset, re-init, all done
		                        	// with the lock held, so no wrapper can use the device in
		                        	// between; it takes at least 3 s because of resetM3.
		                        	mJni.Mini_release();
		                        	resetM3();
		                        	mJni.Mini_Init(Interface.getOSType());
		                        }
		                    }
		                    
		                    // Each tick that took the lock releases it here, on both the success
		                    // and the failure branch.
		                    Interface.release();
						}
						else
						{
							// A permit from batteryDetExit ends the thread.
							return ;
						}						
					}					
				} 
				catch (InterruptedException e)
				{
					// An interrupt ends the thread too; nothing restarts it.
					e.printStackTrace();
				}
			}
		}.start();
    }
    
	/**
	 * Decides whether this poll tick is skipped (true) or runs the battery poll (false), and
	 * drives the low-power state changes. Ticks are 1.5 s apart: after screen off (mode 1, counter
	 * 0), the fifth tick reaches 5 and enters low power, about 7.5 s later. In mode 2 the counter
	 * runs from -1 to 100, which takes 101 ticks, about 151.5 s, before a periodic wake.
	 */
	private boolean lowpowerProc()
    {
        // -1 comes from a screen-on while asleep; the exit runs here on the poll thread, and this
        // tick's poll is skipped.
        if (mLowPowerMode == -1)
        {
        	Mini_lowpower_exit();
            return true;
        }
        else if (mLowPowerMode == 0)
        {
            return false;
        }
        else if (mLowPowerMode == 1)
        {
        	mLowPowerCnt++;
        	
        	if (mLowPowerCnt == 5)
            {
                // The counter restarts at -1 before the active check, so with active switching
                // disabled this tick polls, and the next check comes 6 ticks later.
                mLowPowerCnt = -1;

                if (mLowPowerActive == 0) //不允许主动进入低功耗模式
                {
                    return false;
                }

                // A failed enter sets the mode back to 0 inside Mini_lowpower_enter, so the
                // countdown stops until the next screen-off.
                Mini_lowpower_enter();
            }
            
            return true;
        }
        else if (mLowPowerMode == 2)
        {
        	// The counter carries the -1 left by the mode-1 branch, so the first wake comes after
        	// 101 ticks.
        	mLowPowerCnt++;
        	
        	if (mLowPowerCnt >= 100)
            {
        		mLowPowerCnt = 0;

                // If the exit returns -1, this tick falls through to the normal battery poll and
                // the switch back to mode 1 below is skipped.
                if (Mini_lowpower_exit() == -1)
                {
                    return false;
                }


                // lowpowerReset released the lock on a successful exit, so it can be taken again
                // here for one battery reading while awake.
                if (Interface.acquire())
                {
                    if (mJni.Mini_battery_detect(mPwrType, mPwrVol) == 1)
                    {
                        if (Interface.mOsSubType != 3)
                        {
                        	mJni.Mini_battery_update(mPwrType[0], mPwrVol[0]);
                        }
                    }

                    Interface.release();
                }

                // Returning to mode 1 with counter -1 makes the device go back to low power 6
                // ticks (about 9 s) later if the screen is still off.
                mLowPowerMode = 1;
                mLowPowerCnt = -1;
            }
        	
        	return true;
        }
        
        return true;
    }

	/**
	 * Example: on terminal type 2, GPIO 7 is driven 0 and then 1 with 300 ms between, then every
	 * type waits 3 s, so a reset costs 3.3 s or 3 s. The callers hold the lock while this runs.
	 */
	private void resetM3()
    {
		if(Interface.mTerminalType == 2)
		{
			mJni.Mini_gpiod_switch((byte)7,(byte)0);
			SystemClock.sleep(300);		
			mJni.Mini_gpiod_switch((byte)7,(byte)1);
		}	
		
		SystemClock.sleep(3*1000);	
    }
		
	/**
	 * Releases only the semaphore of the most recently started thread; Mini_release is the caller.
	 */
	private void batteryDetExit()
    {
		mBatDetExit.release();
    }
	
	/**
	 * Pattern shared by the device wrappers below: -128 if the library did not load, -1 if not
	 * initialized, if the lock was not obtained or if an exception was caught, and otherwise the
	 * native return value passed through unchanged.
	 */
	public int Mini_log_switch(byte on)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk) return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_log_switch(on);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return -1;
	}
	
	public int Mini_wait_timeout_set(int time)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk) return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				// The timeout is passed to the native side unchanged; no range is checked here.
				int ret = mJni.Mini_wait_timeout_set(time);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return -1;
	}
	
	/**
	 * Answers from the factory code read during baseInit; only element 0 is copied, and the device
	 * is not queried.
	 */
	public int Mini_manufacturers_get(byte[] manufacturer)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk) return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				manufacturer[0] = Interface.mFactoryCode[0];
				Interface.release();
				return 1;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return -1;
	}
	
 

	/**
	 * For verType above 5 the version string is copied out without any library or init check and 1
	 * is returned; any other value is forwarded to the native call.
	 */
	public int Mini_version_get(byte verType,byte[] ver)
	{
		// verType is a signed byte, so negative values take the native branch as well.
		if(verType>5)
		{
			// getBytes uses the platform default charset, and ver must be at least as long as the
			// result or arraycopy throws, which is not caught on this branch.
			byte[] temp= mJarVersion.getBytes();
			
			System.arraycopy(temp, 0, ver, 0, temp.length);
			return 1;
		}else
		{
			try 
			{
				if(!JniCall.mLoadLibraryOk) return -128;			
				if(!mInitok) return -1;
				
				if(Interface.acquire())
				{
					int ret = mJni.Mini_version_get(verType,ver);
					Interface.release();
					return ret;
				}
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			return -1;	
		}
	}
    
	/**
	 * Returns the values cached by Mini_Init and the poll thread rather than querying the
	 * hardware. Taking the lock keeps the type and voltage from a single update.
	 */
	public int Mini_battery_detect(byte[] batType,short[] batVol) 
	{
		try
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				// batType and batVol need at least one element; an empty array throws, and the
				// catch turns that into -1.
				batType[0] = mPwrType[0];
				batVol[0] = mPwrVol[0];
				Interface.release();				
				return 1;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return -1;
	}
	
	public int Mini_buzzer_switch(byte on) 
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
 
				int ret = mJni.Mini_buzzer_switch(on);
				Interface.release();
				return ret;
 
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return -1;
	}
	
	public int Mini_led_switch(byte color, byte on)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_led_switch(color, on);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return -1;
	}
	
	public int Mini_cashbox_switch(byte on, byte way)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_cashbox_switch(on, way);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return -1;
	}
	
	/**
	 * atr_len and atr_buff are out-params the native call fills with the card's answer-to-reset.
	 */
	public int Mini_psam_pwrup(byte voldef, byte sam_type, short[] atr_len, byte[] atr_buff)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_psam_pwrup(voldef, sam_type, atr_len, atr_buff);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return -1;
	}
	
	public int Mini_psam_pwrdown(byte voldef)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_psam_pwrdown(voldef);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return -1;
	}
	
	public int Mini_psam_Detect()
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_psam_detect();
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return -1;
	}
	
	public int Mini_psam_slotidx_sel(byte idx)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_psam_slotidx_sel(idx);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return -1;
	}
	
    /**
     * Needs no Mini_Init and takes no lock. It leaves mInitok alone, so the other wrappers still
     * need Mini_Init.
     */
    public int Mini_psam_apdu_register()
    {
    	try 
		{
    		// Fetches mJni here because this method may run before Mini_Init.
    		if(mJni == null) 
    		{
    		  mJni = JniCall.getInstance();
    		}	
    		
			if(!JniCall.mLoadLibraryOk)	return -128;		
			
			// Registration is attempted only when the APDU init returns exactly 1; any other init
			// result gives -1.
			int ret = mJni.Mini_psam_apdu_init();
			if (ret == 1)
			{
				return mJni.Mini_psam_apdu_register();
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return -1;
    }
    
    /**
     * Lengths are passed as char (unsigned 16-bit). rx_len is a one-element out array for the
     * received length.
     */
    public int Mini_psam_apdu(byte[] tx_buff, char tx_len, byte voldef, byte[] rx_buff, char[] rx_len)
    {
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
		    	int ret = mJni.Mini_psam_apdu(tx_buff, tx_len, voldef, rx_buff, rx_len);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return -1;
    }
    
    /**
     * info, rlen and ver are filled by the native call; it goes through the same lock as the other
     * PSAM calls.
     */
    public int Mini_psam_information_get(Psam_information_cls info, byte voldef, byte[] rlen, byte[] ver)
    {
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_psam_information_get(info, voldef, rlen, ver);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return -1;
    }
    
    /**
     * All buffers and indexes go to the native call as given, with no length checks here.
     */
    public int Mini_psam_des_encrypt(byte[] xorvec, byte keyidx, byte mode, byte[] plaintext, byte pos, byte[] ciphertext)
    {
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
		    	int ret = mJni.Mini_psam_des_encrypt(xorvec, keyidx, mode, plaintext, pos, ciphertext);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return -1;
    }
    
    public int Mini_psam_id_get(byte voldef, byte[] term_id, byte[] psam_id, byte[] data)
    {
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
		    	int ret = mJni.Mini_psam_id_get(voldef, term_id, psam_id, data);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return -1;
    }
    
    public int Mini_psam_poweron_password_vef(byte[] xor_key,byte xor_pos,byte[] password,byte password_len,byte[] cnt){
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
		    	int ret = mJni.Mini_psam_poweron_password_vef(xor_key,xor_pos,password,password_len,cnt);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return -1;
    }
    
    public int Mini_psam_poweron_password_modify(byte[] old_key,byte old_pos,byte[]new_key,byte new_pos,byte[] dat ,byte dat_len,byte[] cnt){
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
		    	int ret = mJni.Mini_psam_poweron_password_modify(old_key,old_pos,new_key,new_pos,dat,dat_len,cnt);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return -1;
    	
    }
    
    /**
     * Reuses the PSAM power-up native call with voldef 0 and sam_type 2 rather than a separate SIM
     * entry point.
     */
    public int Mini_sim_pwrup(short[] atr_len, byte[] atr_buff)
    {
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_psam_pwrup((byte)0, (byte)2, atr_len, atr_buff);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return -1;
    }
    
    /**
     * Uses the PSAM power-down call with voldef 0, matching the power-up in Mini_sim_pwrup.
     */
    public int Mini_sim_pwrdown()
    {
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_psam_pwrdown((byte)0);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return -1;
    }
    
    public int Mini_sim_iccid_get(byte[] len, byte[] iccid)
    {
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_sim_iccid_get(len, iccid);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
    }
    
    /**
     * update and the five out buffers go to the native call unchanged; the return value is the
     * only status.
     */
    public int Mini_sim_blank_check(byte update, byte[] cmcc, byte[] lock, byte[] imsi, byte[] smsc, byte[] authen)
    {
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_sim_blank_check(update, cmcc, lock, imsi, smsc, authen);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
    }
    
    public int Mini_sim_imsi_write(byte[] cmd, byte[] imsi)
    {
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_sim_imsi_write(cmd, imsi);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
    }
    
    public int Mini_sim_smsc_write(byte[] smsc, byte smsc_len)
    {
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_sim_smsc_write(smsc, smsc_len);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
    }
    
    public int Mini_sim_info_write(byte data_type, byte data_len, byte timeout,
			   byte[] data, byte offset)
    {
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_sim_info_write(data_type, data_len, timeout, data, offset);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
    }
  
    /**
     * infolen is filled by the native call; offset and timeout are passed through unchanged.
     */
    public int Mini_sim_info_read(byte data_type, byte timeout,
			   byte[] infolen, byte[] data, byte offset)
    {
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{ 
				int ret = mJni.Mini_sim_info_read(data_type, timeout, infolen, data, offset);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
    }
    
    public int Mini_psam_logon_pswd_verify(byte[] pswd, byte pswd_len, byte voldef,
			   byte[] verify, byte[] cnt)
    {
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{  
				int ret = mJni.Mini_psam_logon_pswd_verify(pswd,pswd_len, voldef, verify, cnt);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
    }
    
    public int Mini_psam_userinfo_get(byte[] pswd, byte voldef, byte timeout,
			   byte[] info, byte[] info_len, Psam_information_cls psam_info)
    {
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_psam_userinfo_get(pswd, voldef, timeout, info,info_len, psam_info);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
    }
    
    /**
     * Every argument goes as an array to the native search; count is among them.
     */
    public int Mini_psam_search(byte[] start, byte[] length, byte[] condition, 
    		byte[] max, byte[] domain_num, byte[] domain_len, byte[] domain, byte[] count)
    {
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_psam_search(start, length, condition, max, domain_num, 
						domain_len, domain, count);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
    }
    
    public int Mini_psam_history_get(byte voldef, byte[] rlen, byte[] amount, 
    		byte[] amount_type, byte[] serial, byte[] date, byte[] time, byte[] type)
    {
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_psam_history_get(voldef, rlen, amount,
							amount_type,  serial, date, time, type);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
    }
    
	public int Mini_printer_status_get()
    {
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_printer_status_get();
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
    }

	public int Mini_printer_parameter_set(byte[] param)
    {
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_printer_parameter_set(param);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
    }
    
    public int Mini_printer_font_print(byte fontLarge, byte[] content)
    {
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_printer_font_print(fontLarge, content);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
    }
    
    /**
     * Image data, width and format go to the native printer call unchanged.
     */
    public int Mini_printer_bmp_print(short mode, short width, byte[] bmpData, byte offset, byte format)
    {
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_printer_bmp_print(mode, width, bmpData, offset, format);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
    }
    
    public int Mini_printer_start()
    {
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_printer_start();
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
    }
    
    public int Mini_printer_stop()
    {
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_printer_stop();
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
    }
    
	public int Mini_printer_density_set(byte density)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				
				int ret = mJni.Mini_printer_density_set(density);
			 
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
    public int Mini_printer_IsPaperExist()
    {
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_printer_IsPaperExist();
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
    }
    
    /**
     * temp is a one-element out array for the printer temperature reading.
     */
    public int Mini_printer_TempDet(int[] temp)
    {
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok)
			{
				return -1;
			}

			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_printer_TempDet(temp);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
    }
	 
	/**
	 * uid_len tells the native call how much room uid has, and real_len[0] receives the length
	 * actually read.
	 */
	public int Mini_rfid_search(byte timeout, int uid_len, byte[] real_len, byte[] uid)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_rfid_search(timeout, uid_len, real_len, uid);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	public int Mini_rfid_send_apdu(byte[] apdu, short apdu_len, byte[] rdata, short[] rdata_len)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok)
			{
				return -1;
			}
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_rfid_send_apdu(apdu, apdu_len, rdata, rdata_len);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	public int Mini_rfid_card_is_remove(byte[] cnt)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok)	
			{
			  return -1;
			}
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_rfid_card_is_remove(cnt);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	public int Mini_rfid_halt()
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_rfid_halt();
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	public int Mini_rfid_close()
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_rfid_close();
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	public int Mini_rfid_m1card_pswd_verify(byte pswd_num, byte pswd_flag, byte[] pswd, byte[] cnt)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_rfid_m1card_pswd_verify(pswd_num, pswd_flag, pswd, cnt);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	public int Mini_rfid_m1card_read(byte block_num, byte[] cnt, byte[] dat)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_rfid_m1card_read(block_num, cnt, dat);

				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	public int Mini_rfid_m1card_write(byte block_num, byte[] dat)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_rfid_m1card_write(block_num, dat);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	/**
	 * Maps to the native Mini_rfid_ewallet_charge, with operate passed through unchanged; value
	 * carries the amount in and the result out.
	 */
	public int Mini_rfid_m1card_ewallet_operate(byte block_num, byte operate, int[] value)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_rfid_ewallet_charge(block_num, operate, value);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	/**
	 * value is passed by value here, unlike the operate and read calls, which use one-element
	 * arrays.
	 */
	public int Mini_rfid_m1card_ewallet_init(byte block_num, int value)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_rfid_ewallet_init(block_num, value);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	public int Mini_rfid_m1card_ewallet_read(byte block_num, int[] value)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_rfid_ewallet_read(block_num, value);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	public int Mini_scangun_clear_buffer()
    {
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok)
			{
				
				return -1;
			}
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_scangun_clear_buffer();
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
    }
    
    public int Mini_scangun_control(byte on_off)
    {
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;	
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_scangun_control(on_off);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
    }
    
    public int Mini_scangun_send(byte[] buff, short buff_len)
    {
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok)
			{
				return -1;				
			}
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_scangun_send(buff, buff_len);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
    }
    
    public int Mini_scangun_recv(byte[] buff)
    {
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok)
			{
				return -1;
			}

			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_scangun_recv(buff);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
    }
    
    /**
     * Has no library check and no catch: mInitok can only be true after Mini_Init passed the
     * library check, and any exception from the native call reaches the caller.
     */
    public int Mini_modem_init()
    {
		if(!mInitok)
		{
			return -1;		
		}
		
		if(Interface.acquire())
		{
			int ret = mJni.Mini_modem_init();
			Interface.release();
			return ret;
		}
		
    	return -1;
    }
    
    public int Mini_modem_reset()
    {
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok)
			{
				return -1;
			}

			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_modem_reset();
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
    }
    
    /**
     * buff_len is a one-element out array; timeout is a byte passed through unchanged.
     */
    public int Mini_modem_rec_data(byte[] buff, int[] buff_len, byte timeout)
    {
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok)
			{
				return -1;
			}
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_modem_rec_data(buff, buff_len, timeout);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
    }
    
    public int Mini_modem_deinit()
    {
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok)
			{
				return -1;
			}
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_modem_deinit();
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
    }
    
    /**
     * Returns the native key result directly, so the key code and any error code share one int.
     */
    public int Mini_key_get_key(byte timeout)
    {
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok)
			{
				return -1;
			}

			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_key_get_key(timeout);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
    }
    
    public int Mini_key_keep_switch(byte on_off)
    {
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok)
			{
				return -1;
			}
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_key_keep_switch(on_off);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
    }

	/**
	 * Unlike the direct audio calls in Mini_Init and Mini_release, this public form requires
	 * mInitok and the lock.
	 */
	public int Mini_audio_init()
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;	
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_audio_init();
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	public int Mini_audio_switch(byte on_off)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_audio_switch(on_off);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	public int Mini_audio_deinit()
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_audio_deinit();
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	/**
	 * Uses compression rate 50 on terminal type 0 and 80 otherwise. terminal type is only known after
	 * Mini_Init, so calling this earlier uses whatever value Interface.mTerminalType holds at that
	 * point.
	 */
	public void Mini_camera_init(Context context)
	{
		try 
		{
			mCommon.init(context, (Interface.mTerminalType == 0) ? 50 : 80);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The compression value goes to Common unchanged, skipping the terminal-type default of the
	 * other overload.
	 */
	public void Mini_camera_init(Context context, int compress)
	{
		try 
		{
			mCommon.init(context, compress);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the Common helper is touched; the native session and the lock are untouched.
	 */
	public void Mini_camera_deinit()
	{
		try 
		{
			mCommon.deinit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void Mini_camera_set_tip_info(String tipInfo, int size, int color)
	{
		try 
		{
			mCommon.setTipInfo(tipInfo, size, color);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void Mini_camera_set_tip_info(String tipInfo)
	{
		try 
		{
			mCommon.setTipInfo(tipInfo);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void Mini_camera_set_exit_info(String exitInfo, int size, int color)
	{
		try 
		{
			mCommon.setExitInfo(exitInfo, size, color);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void Mini_camera_set_exit_info(String exitInfo)
	{
		try 
		{
			mCommon.setExitInfo(exitInfo);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void Mini_camera_set_takeagain_info(String info, int size, int color)
	{
		try 
		{
			mCommon.setTakeAgainInfo(info, size, color);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void Mini_camera_set_takeok_info(String info, int size, int color)
	{
		try 
		{
			mCommon.setTakeOkInfo(info, size, color);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void Mini_camera_set_display_orientation(int orientation)
	{
		try 
		{
			mCommon.setDisplayOrientation(orientation);
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void Mini_camera_set_flash_mode(int flashMode)
	{
		try 
		{
			mCommon.setFlashMode(flashMode);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void Mini_camera_set_focus_mode(int focusMode)
	{
		try 
		{
			mCommon.setFocusMode(focusMode);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Has no library or init check and takes no lock. If mJni has not been set yet, the call
	 * throws NullPointerException, which the catch turns into -1.
	 */
	public int Mini_camera_switch(byte on_off)
	{
		try 
		{
			return mJni.Mini_camera_switch(on_off);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * Delegates to Common without a library or init check.
	 */
	public int Mini_camera_ratio(int width, int height)
	{
		try 
		{
			return mCommon.Mini_camera_ratio(width, height);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
	}
	
	public int Mini_camera_play(byte[] imgfile, byte[] ret_info,
			int[] bufLen) 
	{
		try {
			if (!JniCall.mLoadLibraryOk)
				return -128;

			// The terminal type is copied into Common on every call, so playback sees the value
			// that Mini_Init last read.
			mCommon.setTerminalType(Interface.mTerminalType);
			return mCommon.Mini_camera_play(imgfile, ret_info, bufLen);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	public void Mini_pic_set_blurdetect_level(int blurLevel)
	{
		try 
		{
			mCommon.setBlurDetectLevel(blurLevel);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns -128 only for a missing library; otherwise it returns Common's result, or -1 on an
	 * exception.
	 */
	public int Mini_pic_ana(byte[] srcfile, byte[] ret_info, int type,
			byte[] result, int[] resultLen) 
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk) return -128;

			return mCommon.Mini_pic_ana(srcfile, ret_info, type, result, resultLen);
		} 
		catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * null stands for both a missing library and an exception, so callers cannot tell them apart.
	 */
	public String[] Mini_pic_ana(byte[] strname, byte[] tips, int type) 
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk) return null;
			
			return mCommon.Mini_pic_ana(strname, tips, type);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		}
	}
	
	
	
	/**
	 * Registers the screen on and off receiver on context and remembers context for deinit. It
	 * returns -1 for a null context, and 1 once both filters are registered.
	 */
	public int Mini_lowpower_init(Context context) 
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)
			{
				return -128;
			}		
			
			if (context != null)
	        {
	            // Drops any earlier registration first; when there is none it returns -1, which is
	            // ignored here.
	            Mini_lowpower_deinit();
	        }
	        else
	        {
	            return -1;
	        }
			
			mContext = context;
	        // The same receiver is registered twice, once per action, and the single
	        // unregisterReceiver in Mini_lowpower_deinit removes both registrations.
	        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON); 
			context.registerReceiver(m_receiver, filter);
			
	        filter = new IntentFilter(Intent.ACTION_SCREEN_OFF); 
	        context.registerReceiver(m_receiver, filter);
	        
	        return 1;
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return -1;
	}
	
	/**
	 * Returns -1 when nothing is registered, which is how Mini_lowpower_init tolerates a first
	 * call.
	 */
	public int Mini_lowpower_deinit()
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)
			{
				return -128;
			}		
 
	        if (mContext != null)
	        {
	        	mContext.unregisterReceiver(m_receiver);
	        	mContext = null;
	        }
	        else
	        {
	        	return -1;
	        }
	        
	        return 1;
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return -1;
	}
	
	/**
	 * Runs on the broadcast thread and only writes the volatile mode and counter; all native
	 * low-power calls happen later on the poll thread.
	 */
	private BroadcastReceiver m_receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
	        
	        if(action.equals(Intent.ACTION_SCREEN_ON)) //亮屏
	        {
	            // Mode 2 means the device was put into low power, so -1 asks the poll thread to
	            // exit it on its next tick; otherwise the mode goes straight to active.
	            if (mLowPowerMode == 2)
	            {
	            	mLowPowerMode = -1;
	            }
	            else
	            {
	            	mLowPowerMode = 0;
	            }
	            
	            mLowPowerCnt = -1;
	        }
	        else if(action.equals(Intent.ACTION_SCREEN_OFF)) //锁屏
	        {
	        	// Counter 0 starts the mode-1 countdown, so the fifth following tick (about 7.5 s)
	        	// tries to enter low power.
	        	mLowPowerMode = 1;
	        	mLowPowerCnt = 0;
	        }
		}
	};
	
	/**
	 * Sets whether the countdown may enter low power, and resets the mode to active and the
	 * counter to -1, so any countdown in progress is dropped.
	 */
	public void Mini_lowpower_active(byte on_off)
	{
		if(!JniCall.mLoadLibraryOk)
			return ;

		mLowPowerActive = on_off;   
		mLowPowerMode = 0;
		mLowPowerCnt = -1;
	}
	
	/**
	 * Needs mInitok and the lock, and tries the native enter up to 2 times, 1 s apart. Success
	 * sets mode 2 and returns 1; every other path sets mode 0 and returns -1 (-128 if the library
	 * is missing).
	 */
	protected int Mini_lowpower_enter()
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)
			{
				return -128;
			}	
			
			// Because of the short-circuit, the lock is not requested when the device is not
			// initialized.
			if(mInitok && Interface.acquire())
			{
				for(int i=0; i<2; i++)
				{
		            if (mJni.Mini_lowpower_enter() == 1)
		            {
		                mLowPowerMode = 2;
		                Interface.release();	 
		                return 1;
		            }
		            
		            SystemClock.sleep(1000);
				}
				
				Interface.release();
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		} 
	
		// Reached after two failed attempts, when not initialized, when the lock was not obtained,
		// or after an exception.
		mLowPowerMode = 0; 
		return -1;
	}
	
	/**
	 * Releases the lock taken in Mini_lowpower_exit, so it must only run with that lock held;
	 * every exit path that took the lock ends through here.
	 */
	private void lowpowerReset(int needResetM3)
    { 
        mLowPowerMode = 0;
        mLowPowerCnt = -1;
        
        Interface.release(); 
    }
	
	/**
	 * Tries to leave low power with the lock held, up to three times: at once, again after 3 s on
	 * terminal type 2 only, and again after resetM3. Each outcome resets mode 0 and counter -1 and
	 * releases the lock through lowpowerReset; it returns 1 on success and -1 otherwise.
	 */
	protected int Mini_lowpower_exit()
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)
			{
				return -128;
			}	
			
			if(mInitok && Interface.acquire())
			{
				if(mJni.Mini_lowpower_exit() == 1)
				{
					lowpowerReset(0);
					return 1;
				}
	
				if (Interface.mTerminalType == 2)  
				{
					SystemClock.sleep(3 * 1000);				
					if (mJni.Mini_lowpower_exit() == 1)
					{
						lowpowerReset(0);
						return 1;
					} 
				}
				
				// The reset costs at least 3 s more, so a full failure on terminal type 2 blocks
				// the poll thread for about 6.3 s.
				resetM3();				
	            if (mJni.Mini_lowpower_exit() == 1)
	            {
	            	lowpowerReset(0);
	            	return 1;
	            }
	            
	            lowpowerReset(1); 
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace(); 
		} 
		
		return -1;
	}
	
	/**
	 * Fixed settings for the other overload: 115200 baud, 8 data bits, 1 stop bit, parity 0.
	 */
	public int Mini_ps2_init()
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok)
			{
				return -1;
			}

			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_ps2_init(115200, 8, 1, 0);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	public int Mini_ps2_init(int baudrate, int dataBits, int stopBits, int parity)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok)
			{
				return -1;
			}

			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_ps2_init(baudrate, dataBits, stopBits, parity);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	public int Mini_ps2_write(byte[] data, short dataLen)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_ps2_write(data, dataLen);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	public int Mini_ps2_read(byte[] data)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok)
			{
				return -1;
			}

			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_ps2_read(data);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	public int Mini_ps2_deinit()
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_ps2_deinit();
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	public int Mini_dataflash_detect()
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_dataflash_detect();
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	public int Mini_idcard_enter_transparent()
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_idcard_enter_transparent();
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	public int Mini_idcard_exit_transparent()
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_idcard_exit_transparent();
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	public int Mini_idcard_device_detect()
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_idcard_device_detect();
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
 
	/**
	 * Probes with an RFID search into a 64-byte local uid buffer and then always closes the RF
	 * side, returning the search result. The int timeout is cut to a byte, so 300 becomes 44.
	 */
	public int Mini_idcard_detect(int timeout)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				byte[] real_len = new byte[1];
				byte[] uid = new byte[64];
				
				int ret = mJni.Mini_rfid_search((byte)timeout, uid.length, real_len, uid);
                mJni.Mini_rfid_close();
                
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	
	
	/**
	 * Same as the four-argument read, with null photo outputs.
	 */
	public int Mini_idcard_read(int timeout, IDCardInfo info)
	{
		return Mini_idcard_read(timeout, info, null, null);
	}
	
	/**
	 * Reads into a 2048-byte buffer and parses it into info only when the native read returns 1.
	 * The int timeout is cut to a short, so 70000 becomes 4464. The lock is held through parsing.
	 */
	public int Mini_idcard_read(int timeout, IDCardInfo info, short[] lenWlt, byte[] wlt)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				byte[] data = new byte[2048];
				short[] dataLen = new short[1];
				int ret = mJni.Mini_idcard_read((short)timeout, data, dataLen);
				 
				
				if( ret  == 1)
				{			 
					IDCardProc mIDCardProc = new IDCardProc();
					
					// lenWlt and wlt go to the parser as given, so the null pair from the
					// two-argument overload reaches it unchanged.
					mIDCardProc.Parse_card_info(data, info, lenWlt, wlt);
				}
              
				Interface.release();
				
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	
	/**
	 * On a successful read, lenWlt and wlt must be non-null and wlt must hold tmpLen[0] bytes. A
	 * photo conversion failure does not change the return value. Only an exception while copying
	 * the photo data out or writing the image turns it into -1.
	 */
	public int Mini_idcard_read(int timeout, IDCardInfo info, short[] lenWlt,
			byte[] wlt, String imgPath)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				byte[] data = new byte[2048];
				short[] dataLen = new short[1];
				// The photo data is parsed into this local 2048-byte buffer first, so the caller's
				// wlt only has to hold the parsed length.
				byte[] pixels = new byte[2048];
				int[] tmpLen = new int[1];
				
				int ret = mJni.Mini_idcard_read((short)timeout, data, dataLen);
				
				if( ret  == 1)
				{			 
					IDCardProc mIDCardProc = new IDCardProc();
					
					mIDCardProc.Parse_card_info(data, info, tmpLen, pixels);
					
					try
    				{
						// The parsed length is narrowed to short before the copy, and that
						// narrowed value is what the caller sees in lenWlt[0].
						lenWlt[0] = (short)tmpLen[0];
						System.arraycopy(pixels, 0, wlt, 0, lenWlt[0]);
						
        				// Fixed sizes: the converter writes into a 51816-byte buffer, and only its
        				// first 38862 bytes are written to imgPath below.
        				byte[] bmpImgByte = new byte[51816];
    					int convRet = com.guoguang.jni.JniCall.Huaxu_Wlt2Bmp(pixels,
    							bmpImgByte, 0);
    					
    					if (convRet == 1)
    					{
        					FileOutputStream fos = new FileOutputStream(imgPath);
        					
        					fos.write(bmpImgByte, 0, 38862);
        	 			    fos.flush();
        	 			    fos.close();
    	 			    }
    					else
    					{
    						// a failed photo conversion only removes the stale image; the read still succeeds
    						File f = new File(imgPath);
    						
    						if(f.exists())
    						{
    							f.delete();
    						}
    					}						
    				}
    				catch (Exception e)
    				{
    					e.printStackTrace();
    					ret = -1;
    				}
				}
				
				// The lock is released after the inner try, so a copy or image failure still frees it.
				Interface.release();
			
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	/**
	 * The return value on a successful read is replaced by the result of Wlt2Bmp. The intermediate
	 * .wlt file is a temporary file in the app's cache directory, deleted once Wlt2Bmp has read it.
	 */
	public int Mini_idcard_read(int timeout, IDCardInfo info, String imgPath)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				byte[] data = new byte[2048];
				short[] dataLen = new short[1];
				byte[] pixels = new byte[2048];
				int[] tmpLen = new int[1];
				
				int ret = mJni.Mini_idcard_read((short)timeout, data, dataLen);
				
				if( ret  == 1)
				{			 
					IDCardProc mIDCardProc = new IDCardProc();
					
					mIDCardProc.Parse_card_info(data, info, tmpLen, pixels);
					try
    				{ 		
						File wltFile = File.createTempFile("image", ".wlt");
						String wltPath = wltFile.getPath();
						 
						FileOutputStream os = new FileOutputStream(wltPath);
						// Exactly tmpLen[0] bytes of the 2048-byte buffer are written; that length
						// comes from the parser.
						os.write(pixels, 0, tmpLen[0]);
						os.flush();
						os.close();					
						
						ret = new DecodeWlt().Wlt2Bmp(wltPath, imgPath);
						// Deletion runs only when Wlt2Bmp returns normally; if it throws, the
						// catch sets -1 and the temp file is left.
						wltFile.delete();
    				}
    				catch (Exception e)
    				{
    					e.printStackTrace();
    					ret = -1;
    				}
				}
				
				Interface.release();
			
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	
	/**
	 * Reads the sequence number into a 20-byte local buffer, releases the lock, and only then sets
	 * flag and copies the bytes into seqno; failure to get the lock through tryAcquire gives -1.
	 */
	public int Mini_sim_seqno_get_cmcc(byte[] flag, byte[] seqno, byte[] seqno_len)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.tryAcquire())
			{
				byte[] data_tmp = new byte[20];
				byte[] data_tmp_len = new byte[1];
				int ret = mJni.Mini_sim_seqno_get_cmcc(data_tmp, data_tmp_len);
				Interface.release();
				
				if(ret == 1)
				{
					// All 20 bytes are decoded with the default charset, including any unused
					// tail, before GetSubString processes the string.
					String res_buf = new String(data_tmp);
					
					String tmp = Interface.GetSubString(res_buf);
					
					// Example: a 16-character result gives flag 0, and 20 characters ending in
					// 9000 gives flag 0; an 18-character result gives flag 1. A result shorter
					// than 16 makes substring(16) throw, and the catch returns -1 with the lock
					// already released.
					if((tmp.length() == 16) || (tmp.substring(16).equals("9000")))
					{
						flag[0] = 0;
					}
					else
					{
						flag[0] = 1;
					}
	
					// data_tmp_len[0] bytes are copied, so seqno must hold that many; the same
					// length is reported in seqno_len[0].
					System.arraycopy(data_tmp, 0, seqno, 0, data_tmp_len[0]);
					seqno_len[0] = data_tmp_len[0];
				}
			
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	
	/**
	 * This group of SIM calls uses tryAcquire, so a busy lock returns -1 at once instead of
	 * waiting.
	 */
	public int Mini_sim_iccid_get_cmcc(byte[] rlen, byte[] iccid)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.tryAcquire())
			{
				int ret = mJni.Mini_sim_iccid_get_cmcc(rlen, iccid);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	public int Mini_sim_iccid_write_cmcc(byte[] iccid, byte iccid_len)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.tryAcquire())
			{
				int ret = mJni.Mini_sim_iccid_write_cmcc(iccid, iccid_len);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	public int Mini_sim_imsi_get_cmcc(byte[] rlen, byte[] imsi)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.tryAcquire())
			{
				int ret = mJni.Mini_sim_imsi_get_cmcc(rlen, imsi);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	public int Mini_sim_imsi_write_cmcc(byte[] imsi, byte imsi_len)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.tryAcquire())
			{
				int ret = mJni.Mini_sim_imsi_write_cmcc(imsi, imsi_len);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	public int Mini_sim_smsc_get_cmcc(byte[] rlen, byte[] smsc)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.tryAcquire())
			{
				int ret = mJni.Mini_sim_smsc_get_cmcc(rlen, smsc);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	public int Mini_sim_smsc_write_cmcc(byte[] smsc, byte smsc_len)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.tryAcquire())
			{
				int ret = mJni.Mini_sim_smsc_write_cmcc(smsc, smsc_len);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	public int Mini_sim_pin_modify_cmcc(byte[] oldpin, byte oldpin_len, byte[] newpin, 
			byte newpin_len, byte[] confirmpin, byte confirmpin_len, byte[] data, byte data_len, byte flag)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.tryAcquire())
			{
				int ret = mJni.Mini_sim_pin_modify_cmcc(oldpin, oldpin_len, newpin, newpin_len,
						confirmpin, confirmpin_len, data, data_len, flag);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	public int Mini_sim_write_all_cmcc(byte[] seal, byte seal_len, byte[] iccid, byte iccid_len,byte[] cmcc_imsi, byte cmcc_imsi_len,
			 byte[] smsc, byte smsc_len,byte[] reform_AgentCode, byte reform_AgentCode_len,byte[] reform_CheckerCode, byte reform_CheckerCode_len,
			 byte[] reform_CheckerName, byte  reform_CheckerName_len,byte[] CheckDate, byte CheckDate_len,byte[] TerminalNo	, byte TerminalNo_len,
			 byte[] NumberType, byte NumberType_len,byte[] previousNumber, byte previousNumber_len,byte[] newNumber, byte newNumber_len)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.tryAcquire())
			{
				int ret = mJni.Mini_sim_write_all_cmcc(seal, seal_len, iccid, iccid_len,
						 cmcc_imsi, cmcc_imsi_len, smsc, smsc_len,
						 reform_AgentCode, reform_AgentCode_len, reform_CheckerCode, reform_CheckerCode_len,
						 reform_CheckerName	, reform_CheckerName_len, CheckDate, CheckDate_len,
						 TerminalNo	, TerminalNo_len, NumberType, NumberType_len,
						 previousNumber, previousNumber_len, newNumber, newNumber_len);
				
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	
	public int Mini_sim_write_all_cmcc_new(byte[] input, short input_len,byte[] response, short[] response_len)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.tryAcquire())
			{
				int ret = mJni.Mini_sim_write_all_cmcc_new(input, input_len, response, response_len);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	
	/**
	 * Returns -2 rather than -1 when not initialized, when the lock is not obtained, or after an
	 * exception; -128 still means the library is missing.
	 */
	public int Mini_m3_updata(byte[] data, byte[] key,byte bin_flag,int verify_flag)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk){			
				return -128;		
			}
				
			if(mInitok && Interface.acquire())
			{
				int ret = mJni.Mini_m3_updata(data,key, bin_flag,verify_flag);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return -2;
	}
	
	/**
	 * The two bytes go to the native GPIO call in this order, the same call resetM3 makes with 7
	 * first.
	 */
	public int Mini_gpiod_switch(byte on_off,byte gpio_flag)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;	
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{
				int ret = mJni.Mini_gpiod_switch(on_off,gpio_flag);
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	/**
	 * Reports the terminal type read by baseInit; the same value selects the GPIO pulse in resetM3
	 * and the extra retry in Mini_lowpower_exit.
	 */
	public int Mini_terminal_type_get()
    {
		try 
		{
			if(!JniCall.mLoadLibraryOk) return -128;			
			if(!mInitok) return -1;
			
			if(Interface.acquire()){				
				int ret = Interface.mTerminalType;
				
				Interface.release();				
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
    }
    
    /**
     * Reports the OS subtype; the value 3 is what stops the poll thread from calling
     * Mini_battery_update.
     */
    public int Mini_os_type_get()
    {   
		try 
		{
			if(!JniCall.mLoadLibraryOk) return -128;			
			if(!mInitok) return -1;
			
			if(Interface.acquire())
			{ 				
				int ret = Interface.mOsSubType;				
				
				Interface.release();
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
    }

	public int Mini_cdma_sim_iccid_get(byte[] len, byte[] iccid)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.tryAcquire())
			{
				
				int ret = 1;
				Interface.release();				
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	
	public int Mini_cdma_sim_iccid_write(byte[] iccid, byte iccid_len)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.tryAcquire())
			{
				int ret = 1;

				Interface.release();				
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	
	public int Mini_cdma_sim_imsi_get(byte[] rlen, byte[] imsi)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.tryAcquire())
			{
				
				int ret = 1;
				
				Interface.release();				
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	public int Mini_cdma_sim_imsi_write(byte[] imsi, byte imsi_len)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.tryAcquire())
			{

				int ret = 1;
				Interface.release();				
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	
	public int Mini_cdma_sim_smsc_get(byte[] rlen, byte[] smsc)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.tryAcquire())
			{
				
				int ret = 1;
				
				Interface.release();				
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	
	public int Mini_cdma_sim_smsc_write(byte[] smsc, byte smsc_len)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.tryAcquire())
			{
				
				
				int ret = 1;
				
				Interface.release();				
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	public int Mini_cdma_sim_pin_modify(byte[] oldpin, byte oldpin_len, byte[] newpin, 
			byte newpin_len, byte[] confirmpin, byte confirmpin_len, byte[] data, byte data_len, byte flag)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.tryAcquire())
			{
				int ret = 1;
				Interface.release();				
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	public int Mini_cdma_sim_seqno_get(byte[] flag, byte[] seqno)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.tryAcquire())
			{				
				int ret = 1;
				Interface.release();				
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	
	public int Mini_cdma_sim_write_all(byte[] seal, byte seal_len, byte[] iccid, byte iccid_len,byte[] cmcc_imsi, byte cmcc_imsi_len,
			 byte[] smsc, byte smsc_len,byte[] reform_AgentCode, byte reform_AgentCode_len,byte[] reform_CheckerCode, byte reform_CheckerCode_len,
			 byte[] reform_CheckerName, byte  reform_CheckerName_len,byte[] CheckDate, byte CheckDate_len,byte[] TerminalNo	, byte TerminalNo_len,
			 byte[] NumberType, byte NumberType_len,byte[] previousNumber, byte previousNumber_len,byte[] newNumber, byte newNumber_len)
	{
		try 
		{
			if(!JniCall.mLoadLibraryOk)	return -128;		
			if(!mInitok) return -1;
			
			if(Interface.tryAcquire())
			{
				
				int ret = 1;
								
				Interface.release();				
				return ret;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return -1;
	}
	

}
