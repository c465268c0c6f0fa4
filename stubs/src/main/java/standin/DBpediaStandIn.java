package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.ResultSetFormatter;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.pfunction.PFuncSimple;
import com.hp.hpl.jena.sparql.pfunction.PropertyFunctionRegistry;
import com.hp.hpl.jena.sparql.util.IterLib;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.jena.riot.RDFDataMgr;

/**
 * Stand-in for DBpedia's public SPARQL endpoint: answers SPARQL SELECT queries, sent by GET or POST
 * in the parameter query, with Jena ARQ over an in-memory model of a Turtle file, and writes the
 * results as SPARQL XML. Virtuoso's full-text <bif:contains> is registered as a property function:
 * it holds when the literal bound to its subject contains the given word, ignoring case.
 *
 * Usage: java -cp stand-ins.jar standin.DBpediaStandIn DATA_FILE.ttl PORT
 */
public class DBpediaStandIn {

	public static class Contains extends PFuncSimple {
		@Override
		public QueryIterator execEvaluated(Binding binding, Node subject, Node predicate, Node object, ExecutionContext execCxt) {
			// Plain substring test ignoring case, so "art" also matches "party"; Virtuoso's
			// bif:contains matches whole words and reads AND, OR and quoted phrases.
			if (subject.isLiteral() && object.isLiteral() && subject.getLiteralLexicalForm().toLowerCase()
					.contains(object.getLiteralLexicalForm().toLowerCase())) {
				return IterLib.result(binding, execCxt);
			}
			return IterLib.noResults(execCxt);
		}
	}

	public static void main(String[] args) throws IOException {
		Model model = RDFDataMgr.loadModel(args[0]);
		PropertyFunctionRegistry.get().put("bif:contains", Contains.class);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[1])), 0);
		server.createContext("/sparql", exchange -> answer(exchange, model));
		server.start();
		System.out.println("DBpedia stand-in on http://localhost:" + args[1] + "/sparql serving " + args[0]);
	}

	private static void answer(HttpExchange exchange, Model model) throws IOException {
		String form = exchange.getRequestURI().getRawQuery();
		if (exchange.getRequestMethod().equals("POST")) {
			form = readAll(exchange.getRequestBody());
		}
		String query = TwitterStandIn.queryParams(form).get("query");
		if (query == null) {
			TwitterStandIn.send(exchange, 400, "text/plain", "no query parameter");
			return;
		}
		String results;
		try (QueryExecution qexec = QueryExecutionFactory.create(QueryFactory.create(query), model)) {
			ByteArrayOutputStream xml = new ByteArrayOutputStream();
			// Only SELECT is answered here; ASK or CONSTRUCT queries, which DBpedia answers, end
			// in a 400.
			ResultSetFormatter.outputAsXML(xml, qexec.execSelect());
			results = xml.toString("UTF-8");
		} catch (RuntimeException e) {
			TwitterStandIn.send(exchange, 400, "text/plain", e.toString());
			return;
		}
		TwitterStandIn.send(exchange, 200, "application/sparql-results+xml; charset=utf-8", results);
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
