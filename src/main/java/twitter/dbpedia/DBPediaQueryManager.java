/*
 * Looks up keywords on a DBpedia SPARQL endpoint through Jena and turns the matches into labels,
 * categories and weighted tags. query() tries a label-to-category-to-broader-category lookup
 * first, then falls back to categories only and then to labels only; each of these lookups resets
 * and refills the shared instance fields. tagUser(List) weights each keyword by its share of the
 * total keyword count, fetches categories by full-text label search, and sums the weights of
 * categories that several keywords share. findUserTagList repeats that pooling one level up, over
 * tags, using the exact-label category lookup in tagUser(String). Errors raised while a query
 * executes are printed, and the caller gets partial or empty results instead of an exception.
 */
package twitter.dbpedia;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Scanner;

import twitter.tuser.TUserKeyword;
import twitter.tuser.Tag;
import twitter.utils.StringUtil;

public class DBPediaQueryManager {

	// the system property dbpedia.endpoint points it at another endpoint, such as the stand-in in stubs/
	protected static String dbPediaEndpoint = System.getProperty("dbpedia.endpoint", "http://dbpedia.org/sparql");	
	
	/**
	 * Shared state for the three lookup methods. Each of them replaces all five fields with fresh
	 * objects before filling them, so calls on one instance must not overlap, and the most recent
	 * lookup decides what these fields hold.
	 */
	TUserKeyword tUserKeyword = new TUserKeyword();
	List<String> labelList = new ArrayList<String>();
	List<String> subjectList = new ArrayList<String>();
	List<String> broaderList = new ArrayList<String>();
	List<String> sameAsList = new ArrayList<String>();	

	/**
	 * Returns the richest result the endpoint has for the keyword. Each fallback builds a new
	 * TUserKeyword, so only the final lookup's lists are returned, never a merge of several.
	 */
	public TUserKeyword query(String keyword) {

		// The lookups below match rdfs:label exactly with an English language tag, so this
		// capitalization decides which resources can match at all.
		keyword = StringUtil.capitalizeMe(keyword);

		tUserKeyword = queryBroader(keyword);

		// queryBroader yields an empty broader list only when no label/subject/broader row came
		// back, and querySubject yields an empty subject list only when no label/subject row came
		// back; queryLabel fills every list with "N/A" when empty, so it is the last stop.
		if(tUserKeyword.getBroaderList().size()==0){

			tUserKeyword = querySubject(keyword);

			if(tUserKeyword.getSubjectList().size()==0){

				tUserKeyword = queryLabel(keyword);

			}
		}		

		return tUserKeyword;
	}
	
	/**
	 * Builds tags from categories that two or more keywords share. Example: A has count 6 and
	 * categories [X, Y], B has count 4 and categories [X, Z], so the total is 10 and the weights
	 * are 0.600 and 0.400. A creates X 0.600 [A] and Y 0.600 [A]. B adds to X, giving 1.000 [A,
	 * B]. Z meets nothing in the pool. The filter then keeps only X, because Y lists A alone.
	 */
	public List<Tag> tagUser(List<TUserKeyword> tUserKeywordList){
		
        int index = 0;
        String firstKeyword = "";
        Hashtable<String, Tag> myHash = new Hashtable<String, Tag>();
		List<String> myKeywordList = new ArrayList<String>();

        
        Tag tag = new Tag();
		Tag tempTag = new Tag();
        List<String> userTagList = new ArrayList<String>();
        
		List<String> subjectWithKeywordList = new ArrayList<String>();
		List<String> tempSubjectWithKeywordList = new ArrayList<String>();

		// calculate total
		int totalKeywordCount = 0;
		
		for(TUserKeyword tUserKeyword:tUserKeywordList){
			
			totalKeywordCount += tUserKeyword.getKeywordCount();
			
		}
		
		BigDecimal bdTotalKeywordCount = new BigDecimal(Integer.toString(totalKeywordCount));
		
		// A zero total comes from an empty list or from all-zero counts. Swapping in 0.001 avoids
		// the ArithmeticException that BigDecimal.divide throws on zero; with all counts zero,
		// every weight becomes 0 and is then raised to 0.001 below.
		if(bdTotalKeywordCount.compareTo(new BigDecimal("0.000"))==0)
			bdTotalKeywordCount = new BigDecimal("0.001");
		
		for(TUserKeyword tUserKeyword:tUserKeywordList){
			
			// get rank for keyword
			BigDecimal tempKeywordWeight = new BigDecimal(Integer.toString(tUserKeyword.getKeywordCount()));
			System.out.println("tempKeywordWeight : " + tempKeywordWeight.toString());
			// Three decimals with HALF_UP rounding: a count of 1 out of 2000 is 0.0005, which
			// rounds up to 0.001, while 1 out of 3000 rounds to 0.000 and is raised by the next
			// check.
			BigDecimal keywordWeight = tempKeywordWeight.divide(bdTotalKeywordCount, 3, RoundingMode.HALF_UP);
			
			if(keywordWeight.compareTo(new BigDecimal("0.000"))==0)
				keywordWeight = new BigDecimal("0.001");

			System.out.println("Keyword : " + tUserKeyword.getKeyword() + " - weight : " + keywordWeight.toString());


			// The first keyword's categories, fetched once, seed the pool and match themselves, so
			// that its weight counts in the tags it shares; the result filter below drops those
			// that no later keyword shares.
			if(index ==0 ){

				subjectWithKeywordList = querySubjectWithKeyword(tUserKeyword.getKeyword());
				tempSubjectWithKeywordList = new ArrayList<String>(subjectWithKeywordList);
				firstKeyword = tUserKeyword.getKeyword();
				index ++;

			} else {
				tempSubjectWithKeywordList = querySubjectWithKeyword(tUserKeyword.getKeyword()); 
			}


			// The pool holds the categories of every earlier keyword. A category starts or grows a
			// tag only if it is already in the pool. A category first brought in by a later
			// keyword enters the pool with no tag, so a tag created when another keyword later
			// matches it starts from that keyword's weight alone.
			for(String tempSubjectWithKeyword : tempSubjectWithKeywordList){
				if(subjectWithKeywordList.contains(tempSubjectWithKeyword) ){
					if(!userTagList.contains(tempSubjectWithKeyword)){
						System.out.println("1 Ekle 1 Sil");

						userTagList.add(tempSubjectWithKeyword);
						tag = new Tag();
						tag.setTag(tempSubjectWithKeyword);
						tag.setTagCount(keywordWeight);
						myKeywordList = new ArrayList<String>();
						
						myKeywordList.add(tUserKeyword.getKeyword());
						tag.setKeywordList(myKeywordList);
						
						myHash.put(tempSubjectWithKeyword, tag);
						
					}
					else{
						// The stored tag is replaced by a new one carrying the summed weight; the
						// keyword list object is reused and extended in place.
						tempTag = myHash.get(tempSubjectWithKeyword);
						
						myHash.remove(tempSubjectWithKeyword);
						
						tag = new Tag();
						tag.setTag(tempSubjectWithKeyword);
						tag.setTagCount(tempTag.getTagCount().add(keywordWeight));
						
						myKeywordList = tempTag.getKeywordList();
						
						myKeywordList.add(tUserKeyword.getKeyword());
						tag.setKeywordList(myKeywordList);
						
						myHash.put(tempSubjectWithKeyword, tag);
						
					}				



					// Only one pool occurrence is removed, and the next line re-adds this
					// keyword's whole list, so the pool can hold a category several times.
					subjectWithKeywordList.remove(tempSubjectWithKeyword);

				}

			}

			subjectWithKeywordList.addAll(tempSubjectWithKeywordList);

		}
		
		System.out.println("deneme");
		
        String key = ""; 
        userTagList = new ArrayList<String>();
        List<Tag> resultTagList = new ArrayList<Tag>();
        
        // Hashtable key enumeration has no defined order, so the result list is not sorted by
        // weight or by insertion.
        Enumeration<String> e = myHash.keys();

		while(e.hasMoreElements())
	    {
			key = e.nextElement();
			tag = myHash.get(key);
			
			System.out.println("TagCount for " + tag.getTag() + " : " + tag.getTagCount() + " - keyword count : " + tag.getKeywordList().size());

			
			for(String keyword:tag.getKeywordList()){
				System.out.println("Keyword : " + keyword);

			}

	    	// The comparison is strict, so a tag whose summed weight is exactly 0.001 is left out, and
	    	// so is a category that only the first keyword reached.
	    	if(tag.getTagCount().compareTo(new BigDecimal("0.001"))>0 && !tag.getKeywordList().equals(Collections.singletonList(firstKeyword))){

				System.out.println("TagCount for " + tag.getTag() + " : " + tag.getTagCount());

				resultTagList.add(tag);
	    	}
	      
	    }

        return resultTagList;

	}
	
	/**
	 * Runs the same pooling as tagUser(List), one level up. The tags from that step are weighted
	 * by their share of the summed tag counts, and their categories are fetched by exact label
	 * through tagUser(String). Upper categories reached by two or more tags are returned.
	 */
	public List<Tag> findUserTagList(List<Tag> tagList){
		
        int index = 0;
        String firstTag = "";
        Hashtable<String, Tag> myHash = new Hashtable<String, Tag>();
		List<String> returnTagList = new ArrayList<String>();
		List<String> myKeywordList = new ArrayList<String>();

        
        Tag myTag = new Tag();
		Tag tempTag = new Tag();
        
		List<String> broaderUserTagList = new ArrayList<String>();
		List<String> tempBroaderUserTagList = new ArrayList<String>();

		// calculate total
		BigDecimal totalTagCount = new BigDecimal("0");
		
		
	     for(Tag tag:tagList){
	         
	    	 System.out.println("--------------" + tag.getTagCount().toString() + "-----------");
			
	    	 totalTagCount = totalTagCount.add(tag.getTagCount());
	    	 
	    	 System.out.println(totalTagCount.toString());

		     
		 }
	     // Covers an empty tag list or all-zero counts, so the divide below never sees zero.
	     if(totalTagCount.compareTo(new BigDecimal("0.000"))==0)
	    	 totalTagCount = new BigDecimal("0.001");

	     for(Tag tag:tagList){
		
			// get weight for tag
			System.out.println("TAG : " + tag.getTag() + " - Tag Rank : " + tag.getTagCount().toString());

			// Example: counts 1.0 and 0.6 total 1.6, giving weights 0.625 and 0.375, which are
			// exact at three decimals.
			BigDecimal tagWeight = tag.getTagCount().divide(totalTagCount, 3, RoundingMode.HALF_UP);
			
			if(tagWeight.compareTo(new BigDecimal("0.000"))==0)
				tagWeight = new BigDecimal("0.001");

			System.out.println("Keyword : " + tag.getTag() + " - weight : " + tagWeight.toString());


			// The first tag's categories, fetched once, seed the pool and match themselves, so that
			// its weight counts in the upper tags it shares; the result filter below drops those
			// that no later tag shares.
			if(index ==0 ){

				// The tag text goes to the exact-label lookup without capitalization, unlike the
				// keyword path, which capitalizes inside querySubjectWithKeyword.
				broaderUserTagList = tagUser(tag.getTag());
				tempBroaderUserTagList = new ArrayList<String>(broaderUserTagList);
				firstTag = tag.getTag();
				index ++;

			} else {
				tempBroaderUserTagList = tagUser(tag.getTag()); 
			}


			for(String tempBroaderUserTag : tempBroaderUserTagList){
				
				System.out.println("tempSubjectWithKeyword : " + tempBroaderUserTag);
				
				if(broaderUserTagList.contains(tempBroaderUserTag) ){
					if(!returnTagList.contains(tempBroaderUserTag)){
						System.out.println("1 Ekle 1 Sil");

						returnTagList.add(tempBroaderUserTag);
						myTag = new Tag();
						myTag.setTag(tempBroaderUserTag);
						myTag.setTagCount(tagWeight);
						myKeywordList = new ArrayList<String>();
						
						myKeywordList.add(tag.getTag());
						myTag.setKeywordList(myKeywordList);
						
						myHash.put(tempBroaderUserTag, myTag);
						
					}
					else{
						tempTag = myHash.get(tempBroaderUserTag);
						
						myHash.remove(tempBroaderUserTag);
						
						myTag = new Tag();
						myTag.setTag(tempBroaderUserTag);
						myTag.setTagCount(tempTag.getTagCount().add(tagWeight));
						
						myKeywordList = tempTag.getKeywordList();
						
						myKeywordList.add(tag.getTag());
						myTag.setKeywordList(myKeywordList);
						
						myHash.put(tempBroaderUserTag, myTag);
						
					}				



					broaderUserTagList.remove(tempBroaderUserTag);

				}

			}

			broaderUserTagList.addAll(tempBroaderUserTagList);

		}
		
		System.out.println("deneme");
		
        String key = ""; 
        List<Tag> resultTagList = new ArrayList<Tag>();
        
        Enumeration<String> e = myHash.keys();

		while(e.hasMoreElements())
	    {
			key = e.nextElement();
			myTag = myHash.get(key);
			
			System.out.println("TagCount for " + myTag.getTag() + " : " + myTag.getTagCount() + " - keyword count : " + myTag.getKeywordList().size());

			
			for(String keyword:myTag.getKeywordList()){
				System.out.println("Keyword : " + keyword);

			}

	    	// Same acceptance rule as the keyword step: a weight strictly above 0.001, and not
	    	// owned by the first tag alone.
	    	if(myTag.getTagCount().compareTo(new BigDecimal("0.001"))>0 && !myTag.getKeywordList().equals(Collections.singletonList(firstTag))){

				System.out.println("TagCount for " + myTag.getTag() + " : " + myTag.getTagCount());

				resultTagList.add(myTag);
	    	}
	      
	    }

		return resultTagList;
	}
	
	

	/**
	 * Lowest-level lookup: the resources whose English label equals the keyword. Only labels are
	 * real data here; the other three lists are always the single entry "N/A" when the query runs.
	 */
	public TUserKeyword queryLabel(String keyword){

		tUserKeyword = new TUserKeyword();
		labelList = new ArrayList<String>();
		subjectList = new ArrayList<String>();
		broaderList = new ArrayList<String>();
		sameAsList = new ArrayList<String>();

		String label = "";

		String sparqlQueryString = "PREFIX owl: <http://www.w3.org/2002/07/owl#> "+
				"PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> "+
				"PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> "+
				"PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> "+
				"PREFIX foaf: <http://xmlns.com/foaf/0.1/> "+
				"PREFIX dc: <http://purl.org/dc/elements/1.1/> "+
				"PREFIX : <http://dbpedia.org/resource/> "+
				"PREFIX dbpedia2: <http://dbpedia.org/property/> "+
				"PREFIX dbpedia: <http://dbpedia.org/> "+
				"PREFIX skos: <http://www.w3.org/2004/02/skos/core#> "+

				"SELECT ?s "+
				"WHERE { "+
				"?s rdfs:label "+"\""+escapeLiteral(keyword)+"\"@en. "+
				"}";


		// Parsing happens outside the try block, so an exception while building the query reaches
		// the caller and the finally block is not involved.
		Query query = QueryFactory.create(sparqlQueryString);
		QueryExecution qexec = QueryExecutionFactory.sparqlService(dbPediaEndpoint, query);

		try {
			ResultSet results = qexec.execSelect();

			while(results.hasNext()){
				QuerySolution soln = results.nextSolution();

				label = parseLabel(soln.get("s").toString());

				if(!labelList.contains(label)){
					labelList.add(label);
				}				

			}

			// "N/A" keeps the list non-empty, so callers never see an empty label list from a
			// successful run.
			if(labelList.size()==0){
				labelList.add("N/A");
			}

			subjectList.add("N/A");
			broaderList.add("N/A");
			sameAsList.add("N/A");

			tUserKeyword.setLabelList(labelList);
			tUserKeyword.setSubjectList(subjectList);
			tUserKeyword.setBroaderList(broaderList);
			tUserKeyword.setSameAsList(sameAsList);
			


		} catch (Exception e) {
			System.out.println("Exception querying DBPedia : " + e.toString());

		}finally{

			qexec.close();

		}


		return tUserKeyword;
	}	

	/**
	 * Matches resources by exact label and collects their labels and skos:subject categories
	 * without duplicates. An empty subject list after a successful run is the signal query() uses
	 * to fall back to queryLabel.
	 */
	private TUserKeyword querySubject(String keyword){

		tUserKeyword = new TUserKeyword();
		labelList = new ArrayList<String>();
		subjectList = new ArrayList<String>();
		broaderList = new ArrayList<String>();
		sameAsList = new ArrayList<String>();	


		String label = "";
		String subject = "";

		String sparqlQueryString = "PREFIX owl: <http://www.w3.org/2002/07/owl#> "+
				"PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> "+
				"PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> "+
				"PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> "+
				"PREFIX foaf: <http://xmlns.com/foaf/0.1/> "+
				"PREFIX dc: <http://purl.org/dc/elements/1.1/> "+
				"PREFIX : <http://dbpedia.org/resource/> "+
				"PREFIX dbpedia2: <http://dbpedia.org/property/> "+
				"PREFIX dbpedia: <http://dbpedia.org/> "+
				"PREFIX skos: <http://www.w3.org/2004/02/skos/core#> "+

				"SELECT ?s ?o "+
				"WHERE { "+
				"?s rdfs:label "+"\""+escapeLiteral(keyword)+"\"@en. "+
				"?s skos:subject ?o " +
				"}";


		Query query = QueryFactory.create(sparqlQueryString);
		QueryExecution qexec = QueryExecutionFactory.sparqlService(dbPediaEndpoint, query);

		try {
			ResultSet results = qexec.execSelect();

			while(results.hasNext()){
				QuerySolution soln = results.nextSolution();

				label = parseLabel(soln.get("s").toString());

				if(!labelList.contains(label)){
					labelList.add(label);
				}


				subject = parseSubject(soln.get("o").toString());

				if(!subjectList.contains(subject)){
					subjectList.add(subject);
				}

			}


			// Broader and sameAs are not queried at this level, so they hold only the "N/A"
			// placeholder.
			broaderList.add("N/A");
			sameAsList.add("N/A");

			tUserKeyword.setLabelList(labelList);
			tUserKeyword.setSubjectList(subjectList);
			tUserKeyword.setBroaderList(broaderList);
			tUserKeyword.setSameAsList(sameAsList);


		} catch (Exception e) {
			System.out.println("Exception querying DBPedia : " + e.toString());

		}finally{

			qexec.close();

		}


		return tUserKeyword;

	}

	/**
	 * Joins label to category to broader category. Each result row is one combination, and every
	 * list is deduplicated independently, so the three lists need not line up index by index.
	 */
	public TUserKeyword queryBroader(String keyword){

		tUserKeyword = new TUserKeyword();
		labelList = new ArrayList<String>();
		subjectList = new ArrayList<String>();
		broaderList = new ArrayList<String>();
		sameAsList = new ArrayList<String>();	

		String label = "";
		String subject = "";
		String broader = "";

		String sparqlQueryString = "PREFIX owl: <http://www.w3.org/2002/07/owl#> "+
				"PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> "+
				"PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> "+
				"PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> "+
				"PREFIX foaf: <http://xmlns.com/foaf/0.1/> "+
				"PREFIX dc: <http://purl.org/dc/elements/1.1/> "+
				"PREFIX : <http://dbpedia.org/resource/> "+
				"PREFIX dbpedia2: <http://dbpedia.org/property/> "+
				"PREFIX dbpedia: <http://dbpedia.org/> "+
				"PREFIX skos: <http://www.w3.org/2004/02/skos/core#> "+

				"SELECT * "+
				"WHERE {"+
				"?s rdfs:label "+"\""+escapeLiteral(keyword)+"\"@en. "+
				"?s skos:subject ?o. " +
				"?o skos:broader ?oo " +
				"}";


		Query query = QueryFactory.create(sparqlQueryString);
		QueryExecution qexec = QueryExecutionFactory.sparqlService(dbPediaEndpoint, query);

		try {
			ResultSet results = qexec.execSelect();

			while(results.hasNext()){
				QuerySolution soln = results.nextSolution();

				label = parseLabel(soln.get("s").toString());

				if(!labelList.contains(label)){
					labelList.add(label);
				}

				subject = parseSubject(soln.get("o").toString());

				if(!subjectList.contains(subject)){
					subjectList.add(subject);
				}

				// Broader categories are category IRIs as well, so they are cut at the last colon,
				// the same way as subjects.
				broader = parseSubject(soln.get("oo").toString());

				if(!broaderList.contains(broader)){
					broaderList.add(broader);
				}
			}

			sameAsList.add("N/A");

			tUserKeyword.setLabelList(labelList);
			tUserKeyword.setSubjectList(subjectList);
			tUserKeyword.setBroaderList(broaderList);
			tUserKeyword.setSameAsList(sameAsList);

		} catch (Exception e) {
			System.out.println("Exception querying DBPedia : " + e.toString());

		}finally{

			qexec.close();

		}


		return tUserKeyword;

	}
	
	/**
	 * Returns the skos:subject categories of resources labelled exactly with the keyword, in order
	 * of first appearance and without duplicates. After an execution error it returns whatever was
	 * collected before the failure.
	 */
	public List<String> tagUser(String keyword){
		
		String userTag = "";
		
        List<String> userTagList = new ArrayList<String>();
		
        String sparqlQueryString = "PREFIX owl: <http://www.w3.org/2002/07/owl#> "+
        "PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> "+
        "PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> "+
        "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> "+
        "PREFIX foaf: <http://xmlns.com/foaf/0.1/> "+
        "PREFIX dc: <http://purl.org/dc/elements/1.1/> "+
        "PREFIX : <http://dbpedia.org/resource/> "+
        "PREFIX dbpedia2: <http://dbpedia.org/property/> "+
        "PREFIX dbpedia: <http://dbpedia.org/> "+
        "PREFIX skos: <http://www.w3.org/2004/02/skos/core#> "+ 

        "SELECT ?s ?o "+
        "WHERE { "+ 
        "?s rdfs:label "+"\""+escapeLiteral(keyword)+"\"@en. "+ 
        "?s skos:subject ?o " +
        "}";

		Query query = QueryFactory.create(sparqlQueryString);
		QueryExecution qexec = QueryExecutionFactory.sparqlService(dbPediaEndpoint, query);

		try {
			ResultSet results = qexec.execSelect();

			while(results.hasNext()){
				QuerySolution soln = results.nextSolution();

				userTag = parseSubject(soln.get("o").toString());
				
				System.out.println("keyword : " + keyword + " - userTag : " + userTag);

				if(!userTagList.contains(userTag)){
					userTagList.add(userTag);
				}
			}



		} catch (Exception e) {
			System.out.println("Exception querying DBPedia in tagUser : " + e.toString());

		}finally{

			qexec.close();

		}

		return userTagList;
		
		
	}
	
	/**
	 * Unlike the exact-label lookups, this uses the Virtuoso bif:contains full-text predicate, so
	 * a resource whose label merely contains the capitalized keyword also contributes its
	 * categories. DISTINCT removes duplicate category IRIs.
	 */
	private List<String> querySubjectWithKeyword(String keyword){

		String subject = "";

		keyword = StringUtil.capitalizeMe(keyword);

		List<String> subjectWithKeywordList = new ArrayList<String>();

		String sparqlQueryString = "PREFIX owl: <http://www.w3.org/2002/07/owl#> "+
				"PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> "+
				"PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#> "+
				"PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> "+
				"PREFIX foaf: <http://xmlns.com/foaf/0.1/> "+
				"PREFIX dc: <http://purl.org/dc/elements/1.1/> "+
				"PREFIX : <http://dbpedia.org/resource/> "+
				"PREFIX dbpedia2: <http://dbpedia.org/property/> "+
				"PREFIX dbpedia: <http://dbpedia.org/> "+
				"PREFIX skos: <http://www.w3.org/2004/02/skos/core#> "+

				"SELECT distinct ?o "+
				"WHERE {" +
				"?s rdfs:label ?p . "+
				"?s skos:subject ?o . " +
				"?p <bif:contains> "+ "\""+escapeLiteral(keyword)+"\"@en . "+
				"} ";


		Query query = QueryFactory.create(sparqlQueryString);
		QueryExecution qexec = QueryExecutionFactory.sparqlService(dbPediaEndpoint, query);

		try {
			ResultSet results = qexec.execSelect();

			while(results.hasNext()){

				QuerySolution soln = results.nextSolution();

			    subject = parseCategory(soln.get("o").toString()); 

			    // Drops generic categories, namely biographical, housekeeping, and those ending in
			    // albums, films, births, books or singles, so that they cannot become shared tags
			    // between unrelated keywords.
			    if(subject!=null && !subject.equalsIgnoreCase("Living people") && 
			    		!subject.equalsIgnoreCase("Articles created via the article wizard") && 
			    		!subject.startsWith("Year of birth missing") &&
			    		!subject.endsWith("albums")  && !subject.endsWith("films") && !subject.endsWith("births") && !subject.endsWith("books") && !subject.endsWith("singles"))

			        subjectWithKeywordList.add(subject);

			}

			// The list is returned from inside try. The finally block still closes the execution
			// after the return value is fixed, on both the success and the error path.
			return subjectWithKeywordList;

		} catch (Exception e) {
			System.out.println("Exception querying DBPedia : " + e.toString());

			return subjectWithKeywordList;

		}finally{

			qexec.close();

		}


	}

	// escapes a value for use inside a double-quoted SPARQL string literal
	private String escapeLiteral(String s){
		if(s == null)
			return null;

		// Backslashes must be doubled first: if quotes were escaped first, the backslashes added
		// for them would be doubled again. Example: a"b becomes a\"b. A null passes through as
		// null, and string concatenation then writes it into the query as the text null.
		return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Takes the resource name after the last slash of the IRI and passes it through the StringUtil
	 * helpers. If any step throws, the raw string is returned, so a caller can receive an
	 * unprocessed IRI.
	 */
	private String parseLabel(String s){
		try {
			return StringUtil.encodeSubject(StringUtil.capitalize(StringUtil.replaceUnderscore(s.substring(s.lastIndexOf("/")+1))));

		} catch (Exception e) {
			System.out.println("Exception in parseLabel : " + e.toString());

			return s;
		}

	}

	/**
	 * Cuts at the last colon instead of the last slash, which keeps only the category name from a
	 * category IRI. Every http IRI contains a colon, so the cut always lands somewhere. It falls
	 * back to the raw string on error, like parseLabel.
	 */
	private String parseSubject(String s){
		try {
			return StringUtil.encodeSubject(StringUtil.capitalize(StringUtil.replaceUnderscore(s.substring(s.lastIndexOf(":")+1))));

		} catch (Exception e) {
			System.out.println("Exception in parseSubject : " + e.toString());

			return s;
		}

	}

	/**
	 * Like parseSubject, but it only replaces underscores, without capitalizing or encoding. The
	 * tags it produces are therefore what findUserTagList later sends as exact labels.
	 */
	private String parseCategory(String s){
		try {
			return StringUtil.replaceUnderscore(s.substring(s.lastIndexOf(":")+1));

		} catch (Exception e) {
			System.out.println("Exception in parseCategory : " + e.toString());

			return s;
		}

	}	
	
	/**
	 * Manual check: reads one line from standard input and prints the exact-label categories from
	 * tagUser(String) for it. Only this overload runs here, so query() and the weighting steps are
	 * not exercised.
	 */
	public static void main(String[] args) {
		
		 Scanner in = new Scanner(System.in);
		    String keyword = in.nextLine();
		    
		    // Closing the Scanner also closes System.in, so nothing else in this process can read
		    // standard input afterwards.
		    in.close();
		    
        System.out.println("Keyword : " + keyword);

		    
		    DBPediaQueryManager queryManager = new DBPediaQueryManager();
		    
		    List<String> userTagList = queryManager.tagUser(keyword);
		    
				    System.out.println("got it");

		    for(String userTag:userTagList)
		     System.out.println(userTag);
		    
		    System.out.println("done");




	}

}
