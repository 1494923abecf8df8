/*
 * Abstract host for printing. It supplies logging, dialogs, URL-to-file loading, image decoding, a
 * profile, the print, preview and property actions, and a default font name. createDocument is the
 * factory that binds a new DocumentImpl to this environment, and loadClass is how that document
 * finds its print class.
 */
package com.fensalor.print;

import java.awt.Image;
import java.io.File;

public abstract class Environment {
	/**
	 * Null until setDefaultFontName is called.
	 */
	protected String defaultFontName = null;

	public abstract LogWriter log();

	public abstract boolean confirm(String docName, String message, boolean defOpt);

	public String getDefaultFontName() {
		return defaultFontName;
	}

	public void setDefaultFontName(String newName) {
		defaultFontName = newName;
	}

	public abstract File loadURL(final String url, final String targetpath, int hashcode) throws Exception;

	public abstract boolean printerSetup() throws Exception;

	public abstract void messageBox(String docName, String message);

	/**
	 * 指定ファイルから画像を読み込みます
	 */
	public abstract Image loadImage(File f) throws Exception;

	/**
	 * 指定バイト配列からを画像を読み込みます
	 */
	public abstract Image loadImage(byte[] filedata, int offset, int length) throws Exception;

	/**
	 *  　印刷用ドキュメントインスタンスを生成します。
	 *   クラス名が指定されない場合は、ドキュメント名がクラス名として使用されます.
	 * @param _appName アプリケーション名
	 * @param _docName ドキュメント名
	 * @param _className ドキュメントのクラス名
	 */
	public Document createDocument(String _appName, String _docName, String _className) throws Exception {
		// A null or empty class name falls back to the document name, so a document named "Ledger"
		// with no class name reaches the Ledger alias in DocumentImpl.
		if (_className == null || _className.length() == 0)
			_className = _docName;
		return new DocumentImpl(_appName, _docName, _className, this);
	}

	/**
	 *  実行環境のProfileオブジェクトを取得します。
	 */
	public abstract Profile profile();

	/**
	 *  印刷設定用のダイアログを表示
	 */
	public abstract void showProperties(PrintBase prn) throws Exception;

	/**
	 *  印刷を実行
	 */
	public abstract void print(PrintBase prn) throws Exception;

	/**
	 *  印刷プレビューを実行
	 */
	public abstract void printPreview(PrintBase prn) throws Exception;
	public Class loadClass(String className) throws Exception {
		return Class.forName(className);
	}
}
