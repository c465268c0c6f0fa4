package standin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import com.kennycason.kumo.CollisionMode;
import com.kennycason.kumo.WordCloud;
import com.kennycason.kumo.WordFrequency;
import com.kennycason.kumo.bg.RectangleBackground;
import com.kennycason.kumo.font.KumoFont;
import com.kennycason.kumo.font.scale.LinearFontScalar;
import com.kennycason.kumo.palette.ColorPalette;

/**
 * Stand-in for ibm-word-cloud.jar: reads "word TAB count" lines from standard input and writes to
 * standard output a W by H PNG word cloud, each word sized by its count. Kumo draws it.
 *
 * Usage: java -jar ibm-word-cloud.jar -c CONFIG -w W -h H
 * CONFIG holds "key: value" lines; it reads font (a font family name).
 */
public class WordCloudStandIn {

	public static void main(String[] args) throws IOException {
		String font = Font.SANS_SERIF;
		int width = 800;
		int height = 600;
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("-c")) {
				for (String line : Files.readAllLines(Paths.get(args[i + 1]), StandardCharsets.UTF_8)) {
					// Every other key is ignored, though ibm-word-cloud.jar reads more of them
					// from its config.
					if (line.startsWith("font:")) {
						font = line.substring(5).trim();
					}
				}
			} else if (args[i].equals("-w")) {
				width = Integer.parseInt(args[i + 1]);
			} else if (args[i].equals("-h")) {
				height = Integer.parseInt(args[i + 1]);
			}
		}
		List<WordFrequency> words = new ArrayList<>();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			String[] fields = line.split("\t");
			if (fields.length == 2) {
				words.add(new WordFrequency(fields[0], Integer.parseInt(fields[1].trim())));
			}
		}
		// only the image goes to standard output
		PrintStream png = System.out;
		System.setOut(System.err);
		Dimension dimension = new Dimension(width, height);
		WordCloud wordCloud = new WordCloud(dimension, CollisionMode.PIXEL_PERFECT);
		wordCloud.setPadding(2);
		wordCloud.setBackground(new RectangleBackground(dimension));
		wordCloud.setBackgroundColor(Color.WHITE);
		wordCloud.setColorPalette(new ColorPalette(new Color(0x1B4F72), new Color(0x2E86C1), new Color(0xCA6F1E), new Color(0x117A65)));
		wordCloud.setKumoFont(new KumoFont(new Font(font, Font.PLAIN, 12)));
		wordCloud.setFontScalar(new LinearFontScalar(14, 80));
		wordCloud.build(words);
		wordCloud.writeToStreamAsPNG(png);
		png.flush();
	}
}
