/*
 * Bridges a Unity game to the Amazon Insights SDK for A/B test variables and event recording. The
 * setters store keys, the context and the Unity message target in static fields, and setABObject2
 * then builds the Insights instance and its two clients and sets isInitialized. The A/B and event
 * methods check that flag first and only log when it is false. GetProjectVariations fetches a
 * VariationSet asynchronously, caches it under the project name and forwards its string form to a
 * Unity GameObject. The typed getters read from that cache and fall back to the caller's default
 * when anything is missing. All state is static, so every instance of the class shares it.
 */
package com.zalsavio.amazoninsights;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.amazon.insights.ABTestClient;
import com.amazon.insights.AmazonInsights;
import com.amazon.insights.Event;
import com.amazon.insights.EventClient;
import com.amazon.insights.InsightsCallback;
import com.amazon.insights.InsightsCredentials;
import com.amazon.insights.InsightsOptions;
import com.amazon.insights.Variation;
import com.amazon.insights.VariationSet;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class AmazonInsightsSDK
{
	 /**
	  * Created together by SetABObject and never set back to null here, so once built they are
	  * shared by every instance for the life of the process.
	  */
	 private static AmazonInsights insightsInstance = null;
	 private static ABTestClient abClient = null; 
	 private static EventClient eventClient = null;
     /**
      * Maps a project name to the last VariationSet received for it. It stays empty until
      * GetProjectVariations runs after initialization, and each later callback for the same
      * project replaces the earlier entry.
      */
     private static Map<String,  VariationSet> varsDictionary = new HashMap<String, VariationSet>();
     
	 /**
	  * Read only when setABObject2 runs, so both keys must be set before that call to have any
	  * effect.
	  */
	 private static String publicKey = "";
	 private static String privateKey = "";
	 /**
	  * Holds the application context taken in SetContext, or null until then, and is passed to
	  * AmazonInsights.newInstance.
	  */
	 private static Context context = null;
	 private static InsightsCredentials credentials = null;
	 private static InsightsOptions options = null;
	     
	 /**
	  * Target GameObject and method for UnitySendMessage in the variations callback; both should
	  * be set before GetProjectVariations results arrive.
	  */
	 private static String UnityGameObjectName = "";
	 private static String UnityGameObjectMethodName = "";
	 /**
	  * Written only by SetABObject; the A/B and event methods check it before touching the
	  * clients.
	  */
	 private static boolean isInitialized = false;
	
	/**
	 * Returns at once; the typed getters see this project only after onComplete has stored its
	 * set, and return their defaults until then.
	 */
	public void GetProjectVariations(final String projectName) 
	{
		Log.d("Unity", "Call of GetProjectVariations");
		if (isInitialized == false)
		{
			Log.d("Unity", "***** AmazonInsightsSDK not Initialized *****");
		}
		else 
		{
			abClient.getVariations(projectName).setCallback(new InsightsCallback<VariationSet>() 
			{
				@Override
				public void onComplete(VariationSet variations) 
				{
					// Cached before Unity is notified, so the entry already exists when the
					// message goes out.
					varsDictionary.put(projectName, variations);
					Log.d("Unity", "Inside GetProjectVariations onComplete callback where variations size: " + variations.size());
					// Unity receives the VariationSet's toString form as its single string
					// argument.
					UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityGameObjectMethodName, variations.toString());
				}
			});
		}
	}
	
	/**
	 * Returns defaultValue unless the SDK is initialized, a set is cached for projectName and that
	 * variation holds variableName; for example, before the callback arrives,
	 * GetVariableAsString("p", "color", "red") logs and returns "red".
	 */
	public String GetVariableAsString(String projectName, String variableName, String defaultValue) 
	{
		Log.d("Unity", "Call of GetVariableAsString");
		String s = defaultValue;
		if (isInitialized == false)
		{
			Log.d("Unity", "***** AmazonInsightsSDK not Initialized *****");
		}
		else 
		{
			VariationSet vars = varsDictionary.get(projectName);
			if (vars == null)
			{
				Log.d("Unity", "***** VariablesSet not received yet *****");
			}
			else
			{
				// The variation is looked up by the project name, the same key used for the cache.
				Variation variation = vars.getVariation(projectName);
				if(!variation.containsVariable(variableName))
				{
					Log.d("Unity", "***** VariationsSet does not contain variable named: " + variableName + " *****");
				}
				else
				{
					// defaultValue is passed again so the library's own fallback matches this
					// method's.
					s = variation.getVariableAsString(variableName, defaultValue);
				}
			}
		}
		return s;
	}

	/**
	 * Same three checks and default fallback as GetVariableAsString, returning a short.
	 */
	public short GetVariableAsShort(String projectName, String variableName, short defaultValue) 
	{
		Log.d("Unity", "Call of GetVariableAsShort");
		short s = defaultValue;
		if (isInitialized == false)
		{
			Log.d("Unity", "***** AmazonInsightsSDK not Initialized *****");
		}
		else 
		{
			VariationSet vars = varsDictionary.get(projectName);
			if (vars == null)
			{
				Log.d("Unity", "***** VariablesSet not received yet *****");
			}
			else
			{
				Variation variation = vars.getVariation(projectName);
				if(!variation.containsVariable(variableName))
				{
					Log.d("Unity", "***** VariationsSet does not contain variable named: " + variableName + " *****");
				}
				else
				{
					s = variation.getVariableAsShort(variableName, defaultValue);
				}
			}
		}
		return s;
	}

	/**
	 * Same checks and fallback as GetVariableAsString, returning a long.
	 */
	public long GetVariableAsLong(String projectName, String variableName, long defaultValue) 
	{
		Log.d("Unity", "Call of GetVariableAsLong");
		long l = defaultValue;
		if (isInitialized == false)
		{
			Log.d("Unity", "***** AmazonInsightsSDK not Initialized *****");
		}
		else 
		{
			VariationSet vars = varsDictionary.get(projectName);
			if (vars == null)
			{
				Log.d("Unity", "***** VariablesSet not received yet *****");
			}
			else
			{
				Variation variation = vars.getVariation(projectName);
				if(!variation.containsVariable(variableName))
				{
					Log.d("Unity", "***** VariationsSet does not contain variable named: " + variableName + " *****");
				}
				else
				{
					l = variation.getVariableAsLong(variableName, defaultValue);
				}
			}
		
		}
		return l;
	}

	/**
	 * Same checks and fallback as GetVariableAsString, returning an int.
	 */
	public int GetVariableAsInt(String projectName, String variableName, int defaultValue) 
	{
		Log.d("Unity", "Call of GetVariableAsInt");
		int i = defaultValue;
		if (isInitialized == false)
		{
			Log.d("Unity", "***** AmazonInsightsSDK not Initialized *****");
		}
		else 
		{
			VariationSet vars = varsDictionary.get(projectName);
			if (vars == null)
			{
				Log.d("Unity", "***** VariablesSet not received yet *****");
			}
			else
			{
				Variation variation = vars.getVariation(projectName);
				if(!variation.containsVariable(variableName))
				{
					Log.d("Unity", "***** VariationsSet does not contain variable named: " + variableName + " *****");
				}
				else
				{
					i = variation.getVariableAsInt(variableName, defaultValue);
				}
			}
		}
		return i;
	}

	/**
	 * Same checks and fallback as GetVariableAsString, returning a float.
	 */
	public float GetVariableAsFloat(String projectName, String variableName, float defaultValue) 
	{
		Log.d("Unity", "Call of GetVariableAsFloat");
		float f = defaultValue;
		if (isInitialized == false)
		{
			Log.d("Unity", "***** AmazonInsightsSDK not Initialized *****");
		}
		else 
		{
			VariationSet vars = varsDictionary.get(projectName);
			if (vars == null)
			{
				Log.d("Unity", "***** VariablesSet not received yet *****");
			}
			else
			{
				Variation variation = vars.getVariation(projectName);
				if(!variation.containsVariable(variableName))
				{
					Log.d("Unity", "***** VariationsSet does not contain variable named: " + variableName + " *****");
				}
				else
				{
					f = variation.getVariableAsFloat(variableName, defaultValue);
				}
			}
		}
		return f;
	}

	/**
	 * Same checks and fallback as GetVariableAsString, returning a double.
	 */
	public double GetVariableAsDouble(String projectName, String variableName, double defaultValue) 
	{
		Log.d("Unity", "Call of GetVariableAsDouble");
		double d = defaultValue;
		if (isInitialized == false)
		{
			Log.d("Unity", "***** AmazonInsightsSDK not Initialized *****");
		}
		else 
		{
			VariationSet vars = varsDictionary.get(projectName);
			if (vars == null)
			{
				Log.d("Unity", "***** VariablesSet not received yet *****");
			}
			else
			{
				Variation variation = vars.getVariation(projectName);
				if(!variation.containsVariable(variableName))
				{
					Log.d("Unity", "***** VariationsSet does not contain variable named: " + variableName + " *****");
				}
				else
				{
					d = variation.getVariableAsDouble(variableName, defaultValue);
				}
			}
		}
		return d;
	}

	/**
	 * Same checks and fallback as GetVariableAsString, returning a boolean.
	 */
	public boolean GetVariableAsBoolean(String projectName, String variableName, boolean defaultValue) 
	{
		Log.d("Unity", "Call of GetVariableAsBoolean");
		boolean b = defaultValue;
		if (isInitialized == false)
		{
			Log.d("Unity", "***** AmazonInsightsSDK not Initialized *****");
		}
		else 
		{
			VariationSet vars = varsDictionary.get(projectName);
			if (vars == null)
			{
				Log.d("Unity", "***** VariablesSet not received yet *****");
			}
			else
			{
				Variation variation = vars.getVariation(projectName);
				if(!variation.containsVariable(variableName))
				{
					Log.d("Unity", "***** VariationsSet does not contain variable named: " + variableName + " *****");
				}
				else
				{
					b = variation.getVariableAsBoolean(variableName, defaultValue);
				}
			}
		}
		return b;
	}
	
	/**
	 * Answers false when the SDK is not initialized or no set has arrived for the project, so a
	 * false result does not prove the variable is absent on the server.
	 */
	public boolean ContainsVariable(String projectName, String variableName)
	{
		Log.d("Unity", "Call of ContainsVariable: ProjectName: " + projectName + " VariableName: " + variableName);
		boolean b = false;
		if (isInitialized == false)
		{
			Log.d("Unity", "***** AmazonInsightsSDK not Initialized *****");
		}
		else 
		{
			VariationSet vars = varsDictionary.get(projectName);
			if (vars == null)
			{
				Log.d("Unity", "***** VariablesSet not received yet *****");
				// Early return skips the variation lookup, which would otherwise run on a null
				// set.
				return b;
			}
			Variation variation = vars.getVariation(projectName);
			if(!variation.containsVariable(variableName))
			{
				Log.d("Unity", "***** Variable: " + variableName + " not exist in VariationsSet *****");
			}
			else
			{
				Log.d("Unity", "***** Variable: " + variableName + " is exist in VariationsSet *****");
				b = true;
			}
		}
		return b;
	}
	
	/**
	 * The event carries only its name, with no attributes or metrics added.
	 */
	public void RecordEvent(String eventName)
	{
		Log.d("Unity", "Call of RecordEvent");
		if (isInitialized == false)
		{
			Log.d("Unity", "***** AmazonInsightsSDK not Initialized *****");
		}
		else
		{
			Event eventRecord = eventClient.createEvent(eventName);
			eventClient.recordEvent(eventRecord);	
		}
	}
	
	public void SubmitEvent()
	{
		Log.d("Unity", "Call of SubmitEvent");
		if (isInitialized == false)
		{
			Log.d("Unity", "***** AmazonInsightsSDK not Initialized *****");
		}
		else
		{
			eventClient.submitEvents();
		}
	}
	
	/**
	 * Only stored; it matters only if set before setABObject2 first creates the clients.
	 */
	public void SetPublicKey(String nPublicKey)
	{
		Log.d("Unity", "Call of SetPublicKey");
		publicKey = nPublicKey;
	}
	
	public void SetPrivateKey(String nPrivateKey)
	{
		Log.d("Unity", "Call of SetPrivateKey");
		privateKey = nPrivateKey;
	}
	
	/**
	 * Keeps the application context rather than the Activity, so the stored reference is not tied
	 * to that Activity's lifetime; must run before setABObject2.
	 */
	public void SetContext(Activity activity)
	{
		Log.d("Unity", "Call of SetContext");
		context = activity.getApplicationContext();
	}
	
	public void SetGameObjectName(String goName)
	{
		Log.d("Unity", "Call of SetGameObjectName");
		UnityGameObjectName = goName;
	}
	
	public void SetGameObjectMethodName(String goMethodName)
	{
		Log.d("Unity", "Call of SetGameObjectMethodName");
		UnityGameObjectMethodName = goMethodName;
	}
	
	/**
	 * Public entry point for initialization, using the keys stored by SetPublicKey and
	 * SetPrivateKey; returns whether the clients are ready.
	 */
	public boolean setABObject2() {
		Log.d("Unity", "Call of setABObject2");
		return SetABObject(publicKey, privateKey);
	}
	
	/**
	 * Creates the credentials, options and the Insights object
	 * @param publicKey Public key for Insight connectivity
	 * @param privateKey Private key for Insight connectivity
	 */
	private boolean SetABObject(String publicKey, String privateKey) {
		Log.d("Unity", "Call of SetABObject");
		// Builds the objects only while all three are null, so repeat calls reuse the first
		// instance, and later changes to the keys or context are ignored.
		if (insightsInstance == null && abClient == null && eventClient == null)
		{
			options = AmazonInsights.newOptions(true, true); 
	        credentials = AmazonInsights.newCredentials(publicKey, privateKey);
	    	insightsInstance = AmazonInsights.newInstance(credentials, context, options); 
	    	abClient = insightsInstance.getABTestClient(); 
	    	eventClient = insightsInstance.getEventClient();
		}
    	
    	// Readiness is worked out from the three objects on every call, so if any came back null
    	// the flag is cleared and the method returns false.
    	if(insightsInstance != null && abClient != null && eventClient != null)
    	{
    		isInitialized = true;
    		Log.d("Unity", "***** isInitialized : " + isInitialized + " *****");
    		return true;
    	}
    	else
    	{
    		isInitialized = false;
    		Log.d("Unity", "***** isInitialized : " + isInitialized + " *****");
    		return false;
    	}

	}	
}
