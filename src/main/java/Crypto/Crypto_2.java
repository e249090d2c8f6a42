package Crypto;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Hashtable;

/**
 * Signs a file with DSA or verifies it. Keys, signature and status text are read from and written
 * to the fixed files "keyholder", "signature", "pubkey" and "message" in the working directory.
 */
public class Crypto_2 {
	
	// параметры запуска приложения
    public static Hashtable StartArgs;
    // режим работы и имя подписываемого (проверяемого) файла
    private static String Mode,FileName;
	private static String errMessage="";
	
	/**
	 * Кодирование	
	 * @throws Exception
	 */
public static void coding () throws Exception {
try {
	
	KeyPairGenerator  keygen = KeyPairGenerator.getInstance("DSA", "SUN");
	SecureRandom random = SecureRandom.getInstance("SHA1PRNG", "SUN");
	// A new 1024-bit key pair is made on every coding run, so a "signature" file only verifies
	// against the "pubkey" written in the same run.
	keygen.initialize(1024, random);
	KeyPair pair = keygen.generateKeyPair();
	PrivateKey priv = pair.getPrivate();
	PublicKey pub = pair.getPublic();

	// create a signature object and initialize it with the private key
	Signature dsa = Signature.getInstance("SHA1withDSA", "SUN"); 
	dsa.initSign(priv);

	// read the data for signing
	FileInputStream fis = new FileInputStream(FileName);
	BufferedInputStream bufin = new BufferedInputStream(fis);
	byte[] authorSign; 
    // Only the length of the "keyholder" bytes matters here. Each read overwrites the buffer with
    // data-file bytes, so the signature covers the data file alone, read in chunks of that length.
    try {authorSign = readFromFile("keyholder"); // file of authorization
	// An empty (or unread) "keyholder" gives no room to read into, so the data could never be read.
	if (authorSign.length == 0) throw new Exception("keyholder");
	
	int len;
	while (bufin.available() != 0) {
		len = bufin.read(authorSign);
		dsa.update(authorSign, 0, len);
	}
    
   /* Now that all the data to be signed has been read in, we can sign it. */
	byte[] realSign = dsa.sign();
	
	// Any failure in this block sets the message and returns before "pubkey" is written.
	saveToFile(realSign, "signature"); // write down to disk the digital signature
	}catch (Exception ex1) {errMessage ="\r\n Не обнаружен файл авторизации... "; return;} finally {bufin.close();}
	
	/* save the public key in a file */
	byte[] key = pub.getEncoded();

	// getEncoded gives the X.509 form, which verify rebuilds with X509EncodedKeySpec.
	saveToFile(key, "pubkey"); // write down to disk the public key in a file
	
	errMessage ="\r\nКодировка проведена успешно... ";
	
	} catch (Exception e) {errMessage ="\r\nОшибка в методе coding, класс - Crypto: ";}
}// метод coding


	public static void main(String[] args) throws Exception {
		
		// The first argument must start with '/', '\' or '-'. Otherwise the usage text is printed
		// and the program exits.
		if (args.length < 1||!(args[0].charAt(0)=='/' 
			||args[0].charAt(0)=='\\'||args[0].charAt(0)=='-')){
			System.out.print("\r\n you must runing this programm : ");
			System.out.print("\r\n keywords :");
			System.out.print("\r\n Mode - режим работы: coding(шифрование), verify(проверка на целостность)");
			System.out.print("\r\n FileName - имя шифруемого(проверяемого) файла");
			System.exit(0);
		}
		try {
		// инициализируем переменные запуска-параметры
		StartArgs = new Hashtable();
		// и заполняем их значения
		for (int i = 0; i < args.length; i++) {
			// Arguments come in pairs: a name with its first character dropped, then a value,
			// optionally after a lone "=". For example "-Mode = coding -FileName a.txt" gives
			// Mode=coding and FileName=a.txt. A name with no value runs past the array and lands
			// in the catch below.
			String VarName = args[i].substring(1); // убираем первый символ
			i++;
			if (args[i].equals("=")) i++; // пропускаем знак "="
			String VarContent = args[i];
			StartArgs.put(VarName, VarContent); 
		}
		Mode = (String)StartArgs.get("Mode");
		FileName = (String)StartArgs.get("FileName");

		// Any Mode other than coding or verify does nothing. A missing Mode throws and is reported
		// by the catch below.
		if (Mode.equals("coding")) {coding();}
		else {if (Mode.equals("verify"))  {verify();}
		}// режим запуска на проверку файла

		} catch (Exception e) {errMessage +="\r\nОшибка в методе main, класс - Crypto: "; } finally {
		// Runs even after a failure, so "message" always holds this run's status text.
		saveToFile(errMessage.getBytes(), "message"); System.out.print(errMessage);}
}// метод main
	
	/**
	 * Чтение файла в буфер
	 * @param FileName
	 * @throws Exception
	 */
	public static byte[] readFromFile(java.lang.String FileName) throws Exception{
	// A missing file throws from the constructor to the caller. A failed read instead returns an
	// empty array and appends to errMessage.
	FileInputStream fis = new FileInputStream(FileName); byte[] info;
	try{info = new byte[fis.available()];
	fis.read(info);
	fis.close();}  catch (Exception e) {errMessage +="\r\nОшибка в методе readFromFile. Файл "+FileName+" не найден..";
	info = new byte[0]; return info;} finally {fis.close();} return info;
	}//readFromFile

	/**
	 * Запись буфера в файл
	 * @param info - буфернное пространство
	 * @param FileName
	 * @throws Exception
	 */
public static void saveToFile(byte[] info, java.lang.String FileName) throws Exception{
	// An existing file of this name is truncated.
	FileOutputStream fos = new FileOutputStream(FileName);
	try
	{fos.write(info);fos.close();}
	catch (Exception e)
	{errMessage += "\r\nОшибка в методе saveToFile..."; return;} finally {fos.close();}
	}//saveToFile

public static void verify() throws Exception {

	try {
		
	/* input the public key bytes */
	byte[] encKey = readFromFile("pubkey"); // file with public key

	/* convert the public key from bytes to a PublicKey object */
	X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(encKey);
	KeyFactory keyFactory = KeyFactory.getInstance("DSA", "SUN");
	
	/* create a Signature object to verify */
	Signature sig = Signature.getInstance("SHA1withDSA", "SUN"); 
	
	/* input the signature bytes */
	
	byte[] sigToVerify = readFromFile("signature"); 
	 
	// A separate catch, so an unparsable "pubkey" is reported as a changed key rather than a
	// general error.
	try {
			
	/* create a public key */
	PublicKey pubKey = keyFactory.generatePublic(pubKeySpec);
	 	/* initialize the Signature object for verification */
	sig.initVerify(pubKey);
	} catch (Exception ex2) {errMessage +="\r\nОткрытый ключ изменен... "; return;}
	// read the data for signing
	FileInputStream datafis = new FileInputStream(FileName);
	BufferedInputStream bufin = new BufferedInputStream(datafis);
    
	byte[] authorSign; 
    // The data must be fed in the same way as in coding for the digest to match.
    try {authorSign = readFromFile("keyholder"); // file of authorization
	if (authorSign.length == 0) throw new Exception("keyholder");

	int len;
	while (bufin.available() != 0) {
		len = bufin.read(authorSign);
		sig.update(authorSign, 0, len);
		}// данные файла проверки на предмет целостности 
	}catch (Exception ex2) {errMessage +="\r\nНет файла личной подписи... "; return;} finally {bufin.close();}
	
	try{
		// A result of false means the data differs. An exception means the signature bytes could
		// not be parsed.
		boolean verifies = sig.verify(sigToVerify);
		if (verifies) {errMessage +="\r\nИзменений в исходном файле нет... ";
		} else {errMessage +="\r\nВнесены изменения в исходный файл... ";} return;
		} catch (Exception ex1) 
		{errMessage +="\r\nЭлектронная подпись изменена... "; return;}
		
	} catch (Exception e) {errMessage +="\r\nОшибка в методе verify, класс - Crypto:... ";}
}//verify
}
