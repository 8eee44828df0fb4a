/*
 * Keeps one shared map of product entries, loaded from the products.txt asset as key=value lines.
 * getURL, getName and getDecs look an id up by appending "-url", "-name" or "-desc" to it. load
 * must run before the getters return anything but null.
 */
package com.normerix.pregnant.domain;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

public class ProductsInfo {
	private static ProductsInfo instance = null;
	private HashMap<String, String> products = new HashMap();

	private ProductsInfo() {
	}

	public static synchronized ProductsInfo getInstance() {
		if (instance == null)
			instance = new ProductsInfo();
		return instance;
	}

	public String getURL(String oemid) {
		return products.get(oemid + "-url");
	}

	public String getName(String oemid) {
		return products.get(oemid + "-name");
	}

	public String getDecs(String oemid) {
		return products.get(oemid + "-desc");
	}

	public void load(Context context) {
		try {
			InputStreamReader iReader = new InputStreamReader(context
					.getResources().getAssets().open("products.txt"));
			BufferedReader bReader = new BufferedReader(iReader);
			do {
				String line = bReader.readLine();
				if (line == null)
					break;
				int i = line.indexOf("=");
				// Lines with no '=', or with '=' first, are skipped. The value keeps everything
				// after the first '=', so "a-url=x=y" stores "x=y" under "a-url".
				if (i > 0)
					products.put(line.substring(0, i), line.substring(i + 1));
			} while (true);
			bReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
