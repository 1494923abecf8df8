/*
 * Concrete document that creates a PrintBase object by class name and gives it a ContextImpl
 * through its ctx field. Print, preview, properties and custom functions first run the one-time
 * initialize, then hand that object to the Environment, which also serves dialogs, logging and
 * file loading. Data files are kept in two parallel vectors, keys and files, that share one index.
 * ContextImpl reads those vectors and the outer parameters back for the print program.
 */
package com.fensalor.print;

import java.awt.Image;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public final class DocumentImpl extends Document {
	private PrintBase prn = null;
	private boolean bInited = false;
	Vector dataKeys = new Vector();
	Vector dataFiles = new Vector();

	Environment env;
	
	public void initialize() throws Exception {
		// prn.initialize runs once, on the first print, preview, properties or custom function call.
		// If it throws, bInited stays false and the next call tries again.
		if(!bInited) {
			prn.initialize();
			bInited = true;
		}
	}


	public LogWriter log() {
		return env.log();
	}


	public DocumentImpl(String _appName, String _docName, String _className, Environment _env) throws Exception {
		super(_appName, _docName, _className);
		// env must be set before the next two lines, because createPrintObject loads the class
		// through it and the ContextImpl constructor reads its profile.
		env = _env;
		prn = (PrintBase) createPrintObject(className);
		prn.ctx = new ContextImpl();
	}

	
	/**
	 * 印刷のためのセットアップダイアログの表示
	 */
	public boolean printerSetup() throws Exception {
		return env.printerSetup();
	}
	
	/**
	 * 印刷のためにデータファイルを追加
	 */
	public void addDataFile(String url, String key, String targetpath, int hashcode) throws Exception {
		// A non-empty target path is placed under the application name, so "img/a.png" for
		// application "Sales" becomes "Sales/img/a.png"; a null or empty path stays as given.
		if(targetpath != null && targetpath.length() > 0) {
			targetpath = appName + "/" + targetpath;
		}
		File f = null;
		// The key and a null placeholder are added before loading so both vectors keep the same
		// index; if loadURL throws or returns null, the pair remains and getDataSource yields null
		// for it.
		dataKeys.addElement(key);
		dataFiles.addElement(f);
		f = env.loadURL(url, targetpath, hashcode);
		if( f == null)
			throw new FileNotFoundException(url);
	
		dataFiles.setElementAt(f, dataFiles.size()-1);
	}
	
	
	/**
	 * 印刷データのセットアップ用ダイアログを表示
	 */
	public void showProperties() throws Exception {
		initialize();
		env.showProperties(prn);
	}
	

	protected Object createPrintObject(String classname) throws Exception {
		// "Ledger" in any letter case is an alias for com.fensalor.print.ext.LedgerPrint; other
		// names go to the environment loader as given, and newInstance needs a public no-argument
		// constructor.
		if(classname.equalsIgnoreCase("Ledger"))
			classname = "com.fensalor.print.ext.LedgerPrint";
		return env.loadClass(classname).newInstance();
	}


	
	/**
	 * 印刷用のリソースを開放
	 */
	public void dispose() {
		if(prn != null)
			prn.dispose();
	}
	

	/**
	 * 印刷を実行
	 */
	public void print() throws Exception {
		initialize();
		env.print(prn);
	}
	

	/**
	 * 印刷プレビューを実行
	 */
	public void printPreview() throws Exception {
		initialize();
		env.printPreview(prn);
	}
	
	public void customFunction(String name, String[] args) throws Exception {
		initialize();
		prn.customFunction(name, args);
	}



	class ContextImpl extends Context {
		Profile prof;
			
		public File getDataSource(String key) throws java.io.IOException {
			// indexOf uses equals, so with duplicate keys the first file added is returned, and a
			// null key matches an entry that was added without a key.
			int index = dataKeys.indexOf(key);
			if(index < 0) return null;
			return (File) dataFiles.elementAt(index);
		}
		
		public File getDataSource(int index) throws java.io.IOException {
			if(index >= 0 && index < dataFiles.size())
				return (File) dataFiles.elementAt(index);
			return null;
		}
	
		public LogWriter log() {
			return env.log();
		}

		
		public ContextImpl() {
			// The profile is looked up once, nested first by application name and then by document
			// name.
			prof = env.profile().getSubProfile(appName).getSubProfile(docName);
		}
	
		/**
		 *  OK-Cancelの確認ダイアログを表示します。
		 */
		public boolean confirm(String message, boolean opt) {
			return env.confirm(getDocName(), message, opt);
		}
		
		/**
		 *  印刷ドキュメント名を返します。
		 */
		public String getDocName() {
			return docName;
		}
		
		/**
		 *  アプリケーション名を返します。
		 */
		public String getAppName() {
			return appName;
		}
	
		/**
		 *  メッセージボックスを表示します。
		 */
		public void messageBox(String message) {
			env.messageBox(getDocName(), message);
		}
		
		/**
		 *  指定ファイルから画像を読み込みます
		 */
		public Image loadImage(File f) throws Exception {
			return env.loadImage(f);
		}
	
	
		/**
		 *  指定バイト配列からを画像を読み込みます
		 */
		public Image loadImage(byte[] filedata, int offset, int length) throws Exception {
			return env.loadImage(filedata, offset, length);
		}
	
	
		/**
		 *  ドキュメント用のProfileを取得します
		 */
		public Profile profile() {
			return prof;
		}
	
	
		/**
		 *  パラメータの名前一覧を取得します
		 */
		public Enumeration parameterNames() {
			return params.keys();
		}
	
		/**
		 *  パラメータを取得します
		 */
		public String getParameter(String name) {
			return params.getProperty(name);
		}
		
	}
}
