/*
 * Abstract services a print program calls while it runs. It can fetch its data files by key or by
 * position, log, show confirm and message dialogs, load images, read a settings profile and read
 * the document's string parameters. The concrete subclass supplies every lookup, and the two
 * concrete loadImage overloads only forward to the abstract ones.
 */
package com.fensalor.print;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

/**
 *  印刷用共通インターフェース
 */

public abstract class Context {
	public abstract File getDataSource(String key) throws IOException;
	public abstract File getDataSource(int index) throws IOException;
	
	public abstract LogWriter log();

	/**
	 *  OK-Cancelの確認ダイアログを表示します。
	 */
	public abstract boolean confirm(String message, boolean opt);

	/**
	 *  印刷ドキュメント名を返します。
	 */
	public abstract String getDocName();
	/**
	 *  アプリケーション名を返します。
	 */
	public abstract String getAppName();

	/**
	 *  メッセージボックスを表示します。
	 */
	public abstract void messageBox(String message);
	
	/**
	 *  指定ファイルから画像を読み込みます
	 */
	public abstract Image loadImage(File f) throws Exception;
	public Image loadImage(String filename) throws Exception {
		return loadImage(new File(filename));
	}

	/**
	 *  指定バイト配列からを画像を読み込みます
	 */
	public abstract Image loadImage(byte[] filedata, int offset, int length) throws Exception;
	/**
	 * Forwards with offset 0 and the whole length, so a null array throws NullPointerException
	 * here.
	 */
	public Image loadImage(byte[] filedata) throws Exception {
		return loadImage(filedata, 0, filedata.length);
	}

	/**
	 *  ドキュメント用のProfileを取得します
	 */
	public abstract Profile profile();

	/**
	 *  パラメータの名前一覧を取得します
	 */
	public abstract Enumeration parameterNames();

	/**
	 *  パラメータを取得します
	 */
	public abstract String getParameter(String name);
}
