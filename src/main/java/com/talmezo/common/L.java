/*
 * Turns a text key into a message in the current language. setLanguage maps a language name or
 * two-letter code onto one of seven codes in the shared mLanguage field, and getText uses that
 * code to pick a per-language lookup. Each lookup knows the same five keys, matches them ignoring
 * case, and returns an unknown key unchanged after logging it. Until setLanguage is called the
 * language is English.
 */
package com.talmezo.common;

/**
 * L - localisation of texts.
 */
public class L 
{
	/**
	 * Fixed English messages that getText does not route, so they read the same under every
	 * language setting.
	 */
	public static final String COULD_NOT_HANDLE = "Could not handle purchase response from server. Error: No purchase observer.";
	public static final String COULD_NOT_HANDLE_SHORTER = "Could not handle purchase response from server.";
	/**
	 * After setLanguage this is always one of "en", "fr", "es", "de", "fi", "it" or "pt".
	 */
	static String mLanguage = "en";
	
	//##################################################################
	// MethodName: getLanguage - Public Static
	//##################################################################
	public static String getLanguage()
	{
		return mLanguage;
	}
	//##################################################################
	// MethodName: setLanguage - Public Static
	//##################################################################
	public static void setLanguage(String newLang)
	{
		// Matching is case-sensitive and exact, so "French" or "FR" falls through to English. A
		// null newLang throws at the first equals call.
		mLanguage = newLang;
		if(mLanguage.equals("french") || mLanguage.equals("fr")) // French
		{
			mLanguage = "fr";
		}
		else if(mLanguage.equals("spanish") || mLanguage.equals("es")) // Spanish
		{
			mLanguage = "es";
		}
		else if(mLanguage.equals("english") || mLanguage.equals("en")) // English
		{
			mLanguage = "en";
		}
		else if(mLanguage.equals("deutsch") || mLanguage.equals("de")) // Deutsch
		{
			mLanguage = "de";
		}
		else if(mLanguage.equals("finnish") || mLanguage.equals("fi")) // Finnish
		{
			mLanguage = "fi";
		}
		else if(mLanguage.equals("italian") || mLanguage.equals("it")) // Italian
		{
			mLanguage = "it";
		}
		else if(mLanguage.equals("portuguese") || mLanguage.equals("pt")) // Portuguese
		{
			mLanguage = "pt";
		}
		else // English
		{
			// Any unsupported input, e.g. "sv", becomes "en" and is logged with the value as
			// passed in.
			mLanguage = "en";
			System.out.println("got unsupported language in java: " + newLang);
		}
	}
	//##################################################################
	// MethodName: getText - Public Static
	//##################################################################
	public static String getText(String textName)
	{
		// An unknown key comes back as the key itself, never as an empty string, because each
		// lookup starts from textName.
		String result = "";
		if(mLanguage.equals("en")) // English
		{
			result = getTextEnglish(textName);
		}
		else if(mLanguage.equals("fr")) // French
		{
			result = getTextFrench(textName);
		}
		else if(mLanguage.equals("es")) // Spanish
		{
			result = getTextSpanish(textName);
		}
		else if(mLanguage.equals("de")) // Deutsch
		{
			result = getTextDeutsch(textName);
		}
		else if(mLanguage.equals("fi")) // Finnish
		{
			result = getTextFinnish(textName);
		}
		else if(mLanguage.equals("it")) // Italian
		{
			result = getTextItalian(textName);
		}
		else if(mLanguage.equals("pt")) // Portuguese
		{
		    result = getTextPortuguese(textName);
		}
		else
		{
			result = getTextEnglish(textName);
		}
		return result;
	}
	//##################################################################
	// MethodName: getTextSpanish - Private Static
	//##################################################################
	private static String getTextSpanish(String textName)
	{
		// Keys are matched ignoring case, so "FailedToConnectGoogle" also matches. A null textName
		// throws at the first comparison.
		String result = textName;
		if(textName.equalsIgnoreCase("failedtoconnectgoogle"))
		{
			result = "Error al conectarse a Google Play.";
		}
		else if(textName.equalsIgnoreCase("purchasefailederror"))
		{
			// Like the other "Error: " messages, this ends with a colon and a space, ready for
			// detail text to be appended.
			result = "Error al solicitar la compra. Error: ";
		}
		else if(textName.equalsIgnoreCase("purchasefailednoerror"))
		{
			result = "Error al solicitar la compra.";
		}
		else if(textName.equalsIgnoreCase("restorefailedgoogle"))
		{
			result = "Error al solicitar restaurar las transacciones. Error: ";
		}
		else if(textName.equalsIgnoreCase("inappnotsupported"))
		{
			// Unlike most other languages, this message has no embedded line breaks.
			result = "Lo sentimos, su dispositivo o pa\ufffds no admite actualmente la facturaci\ufffdn desde la aplicaci\ufffdn.";
		}
		else
		{
			result = textName;
			System.out.println("TRYING TO FETCH UNKNOWN TEXT SP: " + textName);
		}
		return result;
	}
	//##################################################################
	// MethodName: getTextFrench - Private Static
	//##################################################################
	private static String getTextFrench(String textName)
	{
		String result = textName;
		if(textName.equalsIgnoreCase("failedtoconnectgoogle"))
		{
			result = "Echec de la connexion \ufffd Google Play.";
		}
		else if(textName.equalsIgnoreCase("purchasefailederror"))
		{
			result = "La demande d'achat a \ufffdchou\ufffd. Erreur: ";
		}
		else if(textName.equalsIgnoreCase("purchasefailednoerror"))
		{
			result = "La demande d'achat a \ufffdchou\ufffd.";
		}
		else if(textName.equalsIgnoreCase("restorefailedgoogle"))
		{
			result = "Restaurer la demande de transaction a \ufffdchou\ufffd.  Error: ";
		}
		else if(textName.equalsIgnoreCase("inappnotsupported"))
		{
			// Embedded \n characters split this message over four lines.
			result = "D\ufffdsol\ufffd, votre appareil\nou votre pays, actuellement\nne supporte pas\nla facturation depuis l'application.";
		}
		else
		{
			result = textName;
			System.out.println("TRYING TO FETCH UNKNOWN TEXT FR: " + textName);
		}
		return result;
	}
	//##################################################################
	// MethodName: getTextEnglish - Private Static
	//##################################################################
	private static String getTextEnglish(String textName)
	{
		// Unknown keys are logged with an EN tag; each language logs its own tag so the missing
		// entry can be traced to its table.
		String result = textName;
		if(textName.equalsIgnoreCase("failedtoconnectgoogle"))
		{
			result = "Failed to connect to Google Play.";
		}
		else if(textName.equalsIgnoreCase("purchasefailederror"))
		{
			result = "Purchase request failed. Error: ";
		}
		else if(textName.equalsIgnoreCase("purchasefailednoerror"))
		{
			result = "Purchase request failed.";
		}
		else if(textName.equalsIgnoreCase("restorefailedgoogle"))
		{
			result = "Restore transactions request failed. Error: ";
		}
		else if(textName.equalsIgnoreCase("inappnotsupported"))
		{
			// The \n breaks split the message into four short lines, "Sorry, your device" / "or
			// country does" / "not currently support" / "in-app billing.".
			result = "Sorry, your device\nor country does\nnot currently support\nin-app billing.";
		}
		else
		{
			result = textName;
			System.out.println("TRYING TO FETCH UNKNOWN TEXT EN: " + textName);
		}
		return result;
	}
	//##################################################################
	// MethodName: getTextDeutsch - Private Static
	//##################################################################
	private static String getTextDeutsch(String textName)
	{
		// Holds the same five keys as the English table; any key missing here is returned
		// unchanged rather than falling back to English.
		String result = textName;
		if(textName.equalsIgnoreCase("failedtoconnectgoogle"))
		{
			result = "Verbindung zu Google Play konnte nicht hergestellt werden.";
		}
		else if(textName.equalsIgnoreCase("purchasefailederror"))
		{
			result = "Kaufantrag fehlgeschlagen. Fehler: ";
		}
		else if(textName.equalsIgnoreCase("purchasefailednoerror"))
		{
			result = "Kaufantrag fehlgeschlagen.";
		}
		else if(textName.equalsIgnoreCase("restorefailedgoogle"))
		{
			result = "Wiederherstellung der Transaktionsanfrage fehlgeschlagen. Fehler: ";
		}
		else if(textName.equalsIgnoreCase("inappnotsupported"))
		{
			result = "Sorry, f\ufffdr dein Ger\ufffdt\noder dein Land werden\nderzeit keine\nIn-App-Rechnungsstellungen unterst\ufffdtzt.";
		}
		else
		{
			result = textName;
			System.out.println("TRYING TO FETCH UNKNOWN TEXT DE: " + textName);
		}
		return result;
	}
	//##################################################################
	// MethodName: getTextFinnish - Private Static
	//##################################################################
	private static String getTextFinnish(String textName)
	{
		// Holds the same five keys with the same fallback; a new key must be added to every table,
		// or other languages show the raw key.
		String result = textName;
		if(textName.equalsIgnoreCase("failedtoconnectgoogle"))
		{
			result = "Yhdist\ufffdminen Google Play kauppaan ep\ufffdonnistui.";
		}
		else if(textName.equalsIgnoreCase("purchasefailederror"))
		{
			result = "Ostopyynt\ufffd ep\ufffdonnistui. Virhe: ";
		}
		else if(textName.equalsIgnoreCase("purchasefailednoerror"))
		{
			result = "Ostopyynt\ufffd ep\ufffdonnistui.";
		}
		else if(textName.equalsIgnoreCase("restorefailedgoogle"))
		{
			result = "Ostosten uudelleenhaku ep\ufffdonnistui. Virhe: ";
		}
		else if(textName.equalsIgnoreCase("inappnotsupported"))
		{
			result = "Pahoittelut, mutta laitteesi\ntai maasi ei\nt\ufffdll\ufffd hetkell\ufffd tue\npelin sis\ufffdisi\ufffd ostoja.";
		}
		else
		{
			result = textName;
			System.out.println("TRYING TO FETCH UNKNOWN TEXT FI: " + textName);
		}
		return result;
	}
	//##################################################################
	// MethodName: getTextItalian - Private Static
	//##################################################################
	private static String getTextItalian(String textName)
	{
		String result = textName;
		if(textName.equalsIgnoreCase("failedtoconnectgoogle"))
		{
			result = "Impossibile connettersi a Google Play.";
		}
		else if(textName.equalsIgnoreCase("purchasefailederror"))
		{
			result = "Richiesta di acquisto non riuscita. Errore: ";
		}
		else if(textName.equalsIgnoreCase("purchasefailednoerror"))
		{
			result = "Richiesta di acquisto non riuscita.";
		}
		else if(textName.equalsIgnoreCase("restorefailedgoogle"))
		{
			result = "Richiesta di ripristino transazioni non riuscita. Errore: ";
		}
		else if(textName.equalsIgnoreCase("inappnotsupported"))
		{
			// The spaces around each \n remain at the start and end of the displayed lines.
			result = "Siamo spiacenti, il dispositivo \n o il paese \nnon supporta al momento \nla fatturazione in app.";
		}
		else
		{
			result = textName;
			System.out.println("TRYING TO FETCH UNKNOWN TEXT IT: " + textName);
		}
		return result;
	}
	//##################################################################
	// MethodName: getTextPortuguese - Private Static
	//##################################################################
	private static String getTextPortuguese(String textName)
	{
		// Holds the same five keys and the same fallback as the other tables.
		String result = textName;
		if(textName.equalsIgnoreCase("failedtoconnectgoogle"))
		{
			result = "Falha ao conectar ao Google Play.";
		}
		else if(textName.equalsIgnoreCase("purchasefailederror"))
		{
			result = "Pedido de compra falhou. Erro: ";
		}
		else if(textName.equalsIgnoreCase("purchasefailednoerror"))
		{
			result = "Pedido de compra falhou.";
		}
		else if(textName.equalsIgnoreCase("restorefailedgoogle"))
		{
			result = "Pedido para restaurar transa\ufffd\ufffdes falhou. Erro: ";
		}
		else if(textName.equalsIgnoreCase("inappnotsupported"))
		{
			// Embedded \n characters split this message over four lines, as in the English
			// version.
			result = "Desculpe, seu dispositivo\nou pa\ufffds\nn\ufffdo tem suporte\na In-App Billing.";
		}
		else
		{
			result = textName;
			System.out.println("TRYING TO FETCH UNKNOWN TEXT PT: " + textName);
		}
		return result;
	}
}
