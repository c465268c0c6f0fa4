package twitter.cloud;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import twitter.tuser.TUserKeyword;

public class TagCloudGenerator {

	
	public String generateTagCloud(final String userId, final List<TUserKeyword> keywordList) {

		// the system property wordcloud.dir (ending in a separator) names another folder
		String filePathPrefix = System.getProperty("wordcloud.dir", "D:\\wordcloud\\");
		String fileName = "";
		String inputFileName = "";
		String inputFileNameSuffix = ".txt";
		String outputFileName = "";
		String outputFileNameSuffix = ".png";
		
		try {
			fileName = generateFileName(userId);
			inputFileName = fileName + inputFileNameSuffix;
			outputFileName = fileName + outputFileNameSuffix;
			FileOutputStream out = new FileOutputStream(filePathPrefix + inputFileName);
			PrintStream p = new PrintStream(out);
			for (TUserKeyword keyword : keywordList) {
			  p.println(keyword.getKeyword() + "\t" + keyword.getKeywordCount());
			}
		    p.close();
		    out.close();
	
		    Runtime rt = Runtime.getRuntime();
		    // The redirections only work because cmd.exe interprets the line; Runtime.exec alone
		    // does not handle them. /c ends the shell with the command. The call returns without
		    // waiting for the image, and the shell's streams, which nothing reads, are closed.
		    Process process = rt.exec("cmd.exe /c java -jar " + filePathPrefix + "ibm-word-cloud.jar -c " + filePathPrefix 
		    		+ "configuration.txt -w 800 -h 600 < " + filePathPrefix + inputFileName + " > " + filePathPrefix + outputFileName);
		    process.getOutputStream().close();
		    process.getInputStream().close();
		    process.getErrorStream().close();
		}
		catch (Exception e) {
			System.out.println("Exception in generateTagCloud : " + e.toString());
			outputFileName = "";
		}
		// On any exception this is an empty string: no image is drawn.
		return outputFileName;
	}
	
	private String generateFileName (final String userId) {
		String fileName = "";
		try {
			// hh is the 12-hour clock with no AM/PM marker, so morning and evening times share
			// names apart from the random suffix.
			DateFormat df = new SimpleDateFormat("yyyyMMdd_hhmmss");
			// the file name ends up in a shell command line, so keep only safe characters
			String safeUserId = String.valueOf(userId).replaceAll("[^A-Za-z0-9_-]", "_");
			// Appends a random 0 to 999 suffix, e.g. "alice_20240101_0930151" plus "42", so two
			// calls in the same second rarely collide.
			fileName = safeUserId + "_" + df.format(new Date()) + (int) (Math.random() * 1000);
			System.out.println("fileName : " + fileName);
		}
		catch (Exception e) {
			System.out.println("Exception in generateFileName : " + e.toString());
		}
		return fileName;
	}
}
