/*
 * Loads connection credentials and endpoint settings from Properties and, once a client is
 * attached, pushes them into it. setData starts the load. The authorized flag ends true only when
 * all five values are present and non-blank after trimming, and any gap sets it false.
 */
package com.evveren.connection.cqg;

import com.evveren.connection.Properties;
import com.fendafen.object.XString;

public class UserCQGInfo {
	private boolean authorizedCQGData;
	private String cqgUsername;
	private String cqgPassword;
	private String cqgServer;
	private String cqgClientId;
	private String cqgPrivateLabel;
	private CQGClient cqgClient;
	
	
	public static String CQG_SERVER_KEY = "CQG_SERVER";
	public static String CQG_USERNAME_KEY = "CQG_USERNAME";
	public static String CQG_PASSWORD_KEY = "CQG_PASSWORD";
	public static String CQG_CLIENT_ID_KEY = "CQG_CLIENT_ID";
	public static String CQG_PRIVATE_LABEL_KEY = "CQG_PRIVATE_LABEL";
	
	
	public UserCQGInfo() {}
	
	public UserCQGInfo(CQGClient cqgClient_) {
		cqgClient = cqgClient_;
	}
	
	/**
	 * Pushes whatever values are held right away, so attaching a client before setData sends
	 * fields that are not yet loaded.
	 */
	public void setCqgClient(CQGClient cqgClient_) {
		cqgClient = cqgClient_;
		setCQGData();
	}
	
	public boolean isAuthorizedCQGData() {
		return authorizedCQGData;
	}
	
	/**
	 * Username and password are checked before the other three are read, so a missing credential
	 * returns false without reading the server, client id or private label.
	 */
	private boolean setCQGUserInfo() {
		
		XString cqgUserXval = Properties.get(CQG_USERNAME_KEY, null);
		XString cqgPwdXval = Properties.get(CQG_PASSWORD_KEY, null);
		
		if (cqgUserXval == null 
				|| cqgPwdXval == null) {
			
			authorizedCQGData = false;
			return false;
		}	
		
		cqgUsername = cqgUserXval.getNative().trim();
		cqgPassword = cqgPwdXval.getNative().trim();
		
		if (StringUtil.isEmpty(cqgUsername)
				|| StringUtil.isEmpty(cqgPassword)) {
			authorizedCQGData = false;
			return false;
		}
		
		XString cqgServerXval = Properties.get(CQG_SERVER_KEY, null);
		XString cqgClientIdXval = Properties.get(CQG_CLIENT_ID_KEY, null);
		XString cqgPrivateLabelXval = Properties.get(CQG_PRIVATE_LABEL_KEY, null);
		
		System.err.println("privateLabel=" + cqgPrivateLabelXval);
		
		
		if (cqgServerXval == null
				|| cqgClientIdXval == null
				|| cqgPrivateLabelXval == null) {
			authorizedCQGData = false;
			return false;
		}
		
		cqgServer = cqgServerXval.getNative().trim();
		cqgClientId = cqgClientIdXval.getNative().trim();
		cqgPrivateLabel = cqgPrivateLabelXval.getNative().trim();
		
		if (StringUtil.isEmpty(cqgServer)
				|| StringUtil.isEmpty(cqgClientId)
				|| StringUtil.isEmpty(cqgPrivateLabel)) {
			authorizedCQGData = false;
			return false;
		}
		
		setCQGData();
		
		authorizedCQGData = true;
		return true;
	}
	
	/**
	 * Does nothing without a client; the private label goes through a static setter, so it is set
	 * on the class rather than on this client alone.
	 */
	private void setCQGData() {
		if (cqgClient == null) {
			return;
		}
		
		cqgClient.setUserName(cqgUsername);
		cqgClient.setPassword(cqgPassword);
		cqgClient.setURL(cqgServer);
		cqgClient.setClientId(cqgClientId);
		
		CQGClient.setPrivateLabel(cqgPrivateLabel);
	}
	
	private void setTestUserInfo() {
		
		cqgUsername = "<CQG_USERNAME>";
		cqgPassword = "<CQG_PASSWORD>";
		cqgServer = "wss://api.cqg.com:443";
		cqgClientId = "<CQG_CLIENT_ID>";
		cqgPrivateLabel = "<CQG_PRIVATE_LABEL>";
		authorizedCQGData = true;
	}
	
	private void useDefault() {
		authorizedCQGData = true;
		return;
	}
	
	/**
	 * Prints a confirmation only on success; failure shows only through isAuthorizedCQGData.
	 */
	public void setData() {
		
		boolean allGood = setCQGUserInfo();
		if (allGood) {
			System.out.println("Received all CQG authorization parameters from PHP.");
		}
	}
}
