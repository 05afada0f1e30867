package com.lorvilio.dguard_android.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Surface;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Classe que irá implementar métodos utilitários para manipulações de view/janela
 */
public class WindowUtil {
	
	/**
	 * Retornar o display metrics
	 * @param context
	 * @return DisplayMetrics
	 */
	public static DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
	
	/**
	 * Obter o tamanho (altura) do action bar
	 * @param context
	 * @return
	 */
	public static int getActionBarHeight(Context context) {
		
		int actionBarHeight = 0;
		
		Activity activity = (Activity) context;
		
		if (activity.getActionBar() != null) {
			
			actionBarHeight = activity.getActionBar().getHeight();
		} else {
			// Altura padrao definida pelo tema
	        TypedValue tv = new TypedValue();
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && activity.getTheme()
					.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
            }
		}
		
		return actionBarHeight;
	}
	
	/**
	 * Retornar o tamanho (altura) da status bar
	 * 
	 * @param context
	 * @return
	 */
	public static int getStatusBarHeight(Context context) {
        int result = 0;

        int resourceId = context.getResources()
				.getIdentifier("status_bar_height", "dimen", "android");
        
        // A zero identifier means the platform has no such dimension, and then 0 is returned.
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        
        return result;
    }
	
	/**
	 * Metodo util para converter de dp para pixel
	 * 
	 * @param dp                    Variavel em dp
	 * @param context               Context
	 * @return Object dp convertida
	 */
	public static int dp2px(int dp, Context context) 
	{
	    Resources r = context.getResources();

	    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());

	    // Truncated toward zero: 10dp at density 1.5 gives 15, and a fractional 15.9 would give
	    // 15.
	    return (int) px;
	}
	
	/**
	 * Verificar a orientacao do aparelho
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isLandScape(Context context) {
		int rotation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
		return (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270);
	}
	
	/**
	 * Converter segundos em string formatada em minuto:segundo
	 * 
	 * @param timeLeft
	 * @return
	 */
	public static String convertSecondToMMString(int timeLeft) {
		// Formatting in UTC makes the duration not depend on the device timezone. For example, 125
		// gives "02:05".
		TimeZone tz = TimeZone.getTimeZone("UTC");
		SimpleDateFormat df = new SimpleDateFormat("mm:ss");
		df.setTimeZone(tz);
		// The count wraps after an hour: 3725 seconds shows as "02:05".
		return df.format(new Date((long)timeLeft * 1000));
	}
	
	/**
	 * Converter segundos em string formatada em hora:minuto:segundo
	 * 
	 * @param timeLeft
	 * @return
	 */
	public static String convertSecondToHHMMString(int timeLeft) {
		TimeZone tz = TimeZone.getTimeZone("UTC");
		// HH wraps after 24 hours: 90000 seconds shows as "01:00:00".
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
		df.setTimeZone(tz);
		return df.format(new Date((long)timeLeft * 1000));
	}
}
