/*
 * Checks the L text table for seven languages. Choosing a language by its name or by its
 * two-letter code selects the same code and texts. Keys match whatever their case. No text is
 * shared between any two keys or languages for the five keys tested. setUp goes back to English
 * before each test because the language is a static setting.
 */
package com.talmezo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class LTest
{
	/**
	 * Keys that every listed language must translate.
	 */
	private static final String[] KEYS = { "failedtoconnectgoogle", "purchasefailederror", "purchasefailednoerror",
			"restorefailedgoogle", "inappnotsupported" };
	// Language name, code, and how its "purchasefailederror" text begins.
	private static final String[][] LANGUAGES = { { "english", "en", "Purchase request failed. Error: " },
			{ "french", "fr", "La demande d'achat a " }, { "spanish", "es", "Error al solicitar la compra. Error: " },
			{ "deutsch", "de", "Kaufantrag fehlgeschlagen. Fehler: " }, { "finnish", "fi", "Ostopyynt" },
			{ "italian", "it", "Richiesta di acquisto non riuscita. Errore: " }, { "portuguese", "pt", "Pedido de compra falhou. Erro: " } };

	@Before
	public void setUp()
	{
		L.setLanguage("en");
	}

	@Test
	public void eachLanguageHasEachTextByNameOrCode()
	{
		// Every text seen so far; add returning false means two keys or two languages share a
		// text.
		HashSet<String> texts = new HashSet<String>();
		for (String[] language : LANGUAGES)
		{
			L.setLanguage(language[0]);
			assertEquals(language[1], L.getLanguage());
			assertTrue(language[1], L.getText("purchasefailederror").startsWith(language[2]));
			for (String key : KEYS)
			{
				String text = L.getText(key);
				// An untranslated key would come back as the key itself, as the other test shows
				// for "highscore".
				assertNotEquals(language[1], key, text);
				assertTrue(language[1] + " " + key, texts.add(text));
				// Switches to the code and back, so each key is also looked up in upper case under
				// the other way of naming the language.
				L.setLanguage(language[1]);
				assertEquals(text, L.getText(key.toUpperCase()));
				L.setLanguage(language[0]);
			}
			// Both error texts end in ": ".
			assertTrue(L.getText("purchasefailederror").endsWith(": ") && L.getText("restorefailedgoogle").endsWith(": "));
		}
	}

	@Test
	public void otherLanguagesAreEnglishAndUnknownKeysComeBack()
	{
		L.setLanguage("fi");
		assertEquals("highscore", L.getText("highscore"));
		// Names match only in lowercase, so "French", like the unlisted "sv", leaves the language
		// at English.
		L.setLanguage("French");
		assertEquals("en", L.getLanguage());
		assertEquals("Purchase request failed.", L.getText("purchasefailednoerror"));
		L.setLanguage("sv");
		assertEquals("en", L.getLanguage());
	}
}
