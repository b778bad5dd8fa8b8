package com.seldania.sanscreen.acquisition.ssh.client.impl.jsch;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;

import java.io.File;

public class KeysGenJSCH {
	/**
	 * Generates public-private key pair using JSCH
	 * @param args pass the destination/keys directory name as argument
	 * if one is not passed .\KEYGEN\ is assumed; .\KEYGEN\ is created if not present
	 * keys generated are saved as "privateKey" and "publicKey" appended to that name
	 */
	public static void main(String[] args) throws Exception {
		String defaultKeysLocation = ".\\KEYGEN\\";
		
		// make sure the directory exists!
		File keysDir = new File(".\\KEYGEN\\");
		// Only .\KEYGEN\ is created, even when another destination is passed. The argument is used
		// only when exactly one is given.
		keysDir.mkdirs();
		
		String fileName;		
		if (args.length != 1) {
			fileName = defaultKeysLocation;
		} else {
			fileName = args[0];
		}
		generateKeys(fileName);
	}

	public static void generateKeys(String fileName) throws Exception {
		JSch jsch = new JSch();
		KeyPair kpair = KeyPair.genKeyPair(jsch, KeyPair.RSA);
		kpair.setPassphrase("");
		// Plain concatenation, so a directory argument needs its trailing separator: "keys\" gives
		// "keys\privateKey"; "keys" gives "keysprivateKey".
		kpair.writePrivateKey(fileName + "privateKey");
		kpair.writePublicKey(fileName + "publicKey", "");
		kpair.dispose();
	}
}
