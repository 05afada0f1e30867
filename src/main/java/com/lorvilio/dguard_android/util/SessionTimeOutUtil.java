package com.lorvilio.dguard_android.util;

import android.app.Activity;
import android.content.Intent;

import com.lorvilio.dguard_android.activitys.server.ServerListActivity_;
import com.lorvilio.dguard_android.model.Servidor;

import java.util.Date;

/**
 * 
 * Classe util para gerenciar timeout da sessão ao visualizar por meio do player. Ao visualizar em um player o servidor retorna a quantidade
 * de tempo restante através de uma request, esse tempo pode ser atualizado quantas vezes for necessário através do método <code>updateTimeLeft</code>.
 * Chamando o método <code>setTimeout</code> será iniciada a activity da lista de servidores
 * com um alert dialog informando que a sessão expirou.
 * 
 */
public class SessionTimeOutUtil {
	
	private static Activity context;
	
	/**
	 * -1 means no time left has been received since the last init.
	 */
	private static Integer TIMELEFT = -1;
	
	private static Date LAST_DATE_UPDATE;

	public static Servidor server;

	public static String SHOW_POPUP = "SHOW_POPUP";
	public static String TIMEOUT = "TIMEOUT";
	
	/**
	 * Must be called before setTimeout, because that method uses this activity directly.
	 */
	public static void init(Activity initContext) {
		context = initContext;
		TIMELEFT = -1;
		LAST_DATE_UPDATE = null;
	}
	
	public static void updateTimeLeft(Integer timeLeft) {
		TIMELEFT = timeLeft;
		// The time of the update is recorded so the remaining time can be measured from that
		// moment.
		LAST_DATE_UPDATE = new Date();
	}
	
	public static Integer getTimeLeft() {
		return TIMELEFT;
	}
	
	public static Date getLastDateUpdate() {
		return LAST_DATE_UPDATE;
	}

	/**
	 * Synchronized so that concurrent timeouts are handled one at a time. The isFinishing check
	 * skips an activity that is already closing.
	 */
	public static synchronized void setTimeout(Integer timeout) {
		// se a activity não estiver finalizando, abre a lista de servidores
		// pedindo a exibicao do popup e enviando o timeout
		if (!context.isFinishing()) {
			Intent intent = new Intent(context, ServerListActivity_.class);
			// CLEAR_TOP removes the screens above the server list when it is already on the stack.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(SessionTimeOutUtil.SHOW_POPUP, true);
			intent.putExtra(SessionTimeOutUtil.TIMEOUT, timeout);
			context.startActivity(intent);
		}
    }

	public static Servidor getServer() {
		return server;
	}

	public static void setServer(Servidor server) {
		SessionTimeOutUtil.server = server;
	}
}
