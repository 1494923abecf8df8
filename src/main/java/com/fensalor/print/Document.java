/*
 * Base class for a printable document. It holds the application, document and class names plus a
 * table of string parameters that callers fill before printing. Subclasses supply setup dialogs,
 * data-file loading, printing, preview, custom functions and resource release, and the concrete
 * overloads here only fill in default arguments and forward to the abstract forms.
 */
package com.fensalor.print;

import java.util.Enumeration;
import java.util.Properties;

public abstract class Document {
	protected String appName;			// アプリケーション名
	protected String docName;           // ドキュメント名
	protected String className;		// ドキュメントのクラス名
	/**
	 * Parameters set by the host; Properties rejects a null name or value with
	 * NullPointerException.
	 */
	protected Properties params = new Properties();

	public abstract void customFunction(String name, String args[]) throws Exception;
	/**
	 * Sends an empty array rather than null, so implementations can read args.length without a
	 * null check.
	 */
	public void customFunction(String name) throws Exception {
		customFunction(name, new String[0]);
	}
	public void customFunction(String name, String arg0) throws Exception {
		String args[] = new String[1];
		args[0] = arg0;
		customFunction(name, args);
	}

	protected abstract void initialize() throws Exception;
	public abstract LogWriter log();


	/**
	 *  コンストラクタ
	 *  @param _appName	アプリケーション名
	 *  @param _docName	ドキュメント名
	 *  @param _className ドキュメントのクラス名
	 */
	protected Document(String _appName, String _docName, String _className) {
		appName = _appName;
		docName = _docName;
		className = _className;
	}
	
	/**
	 *  ドキュメントの名前を返します
	 */
	public String getDocName() {
		return docName;
	}

	/**
	 *  アプリケーションの名前を返します
	 */
	public String getAppName() {
		return appName;
	}

	/**
	 *  印刷のためのセットアップダイアログの表示
	 */
	public abstract boolean printerSetup() throws Exception;

	/**
	 *  すべてのパラメータをクリア
	 */
	public void clearParameters() {
		params.clear();
	}

	/**
	 *  印刷のためにデータファイルを追加
	 */
	public abstract void addDataFile(String url, String key, String targetpath, int hashcode) throws Exception;
	/**
	 * Passes a null target path and hash code 0 to the four-argument form.
	 */
	public void addDataFile(String url, String key) throws Exception {
		addDataFile(url, key, null, 0);
	}
	public void addDataFile(String url) throws Exception {
		addDataFile(url, null, null, 0);
	}

	/**
	 *  印刷データのセットアップ用ダイアログを表示
	 */
	public abstract void showProperties() throws Exception;

	/**
	 *  パラメータの名前の一覧を取得
	 */
	public Enumeration parameterNames() {
		// Returns the Properties keys, whose order is not defined.
		return params.keys();
	}

	/**
	 *  印刷用のリソースを開放
	 */
	public abstract void dispose();
	

	/**
	 * 指定名に値を設定
	 */
	public void setParameter(String name, String value) {
		params.put(name, value);
	}

	/**
	 *  指定名の値を取得
	 */
	public String getParameter(String name) {
		// Returns null when the name was never set or was removed by clearParameters.
		return params.getProperty(name);
	}

	/**
	 *  印刷を実行
	 */
	public abstract void print() throws Exception;
	/**
	 *  印刷プレビューを実行
	 */
	public abstract void printPreview() throws Exception;


	/**
	 *  印刷プログラム（クラス）名を返します
	 */
	public String getClassName() {
		return className;
	}
}
