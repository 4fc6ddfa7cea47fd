package net.selronor.prolog;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A clause is a head with a list of body goals. An empty body makes it a fact.
 */
public class Clause {
        //A Clause has a list of Term bodies, and a head
        private List<Term> body;
        private Term head;
        
        /**
         * A null or empty body becomes a new empty list. A non-empty list is kept as given, not
         * copied.
         */
        public Clause(Term head,List<Term> body){
                this.head = head;
                if(body == null)
                        this.body = new LinkedList<Term>();
                else if(body.isEmpty())
                        this.body = new LinkedList<Term>();
                else
                        this.body = body;
        }
        
        public Clause(Term head){
                this(head,null);
        }
        
        public String toString(){
        		if(body.isEmpty())
        				return head.toString() + ".";
        		String rv = head.toString() + " :-";
        		for(Term t: body)
        			rv += " " + t.toString() + ",";
        		// Drops the comma after the last body goal, e.g. "p(X) :- q(X), r(X)."
        		rv = rv.substring(0, rv.length()-1);
        		rv += ".";
        		return rv;
        }
        
        /**
         * A constant hash stays consistent with the structural equals below. Every clause falls in
         * the same bucket.
         */
        public int hashCode(){
                return 0;
        }
        
        /**
         * Equal when heads are equal and the bodies hold equal goals in the same order.
         */
        public boolean equals(Object o){
                if(getClass() != o.getClass())
                        return false;
                Clause c = (Clause)o;
                boolean rv;
                if(c.getHead().equals(this.head) && this.body.size() == c.getBody().size()){
                        rv = true;
                        for(int i=0;i<this.body.size();i++)
                                rv = rv && this.body.get(i).equals(c.getBody().get(i));
                        return rv;
                }else
                        return false;
        }
        
        //Returns true if the given Term can be bound by the head of this Clause
        public boolean unifies(Term t){
                return head.unifies(t);
        }
        
        //Get a list of substitutions that makes this Clause's head equal
        // to the given Term t
        public Map<Term,Term> substitute(Term t){
                return head.substitute(t);
        }
        
        //Get a copy of the list of the body of this clause with the given substitutions applied
        // and a resolvent of Terms
        public List<Term> applyClause(Term t){
                Map<Term,Term> subs = substitute(t);
                List<Term> new_resolvents = new LinkedList<Term>();
                for(Term body_t: body)
                        new_resolvents.add(body_t.applySubstitutions(subs));
                return new_resolvents;
        }
        
        /**
         * Term.getCopy renames every variable, so each copy gets fresh names, e.g. X, X#1, X#2.
         */
        public Clause getCopy(){
                Term new_head = head.getCopy();
                List<Term> new_body = new LinkedList<Term>();
                for(Term t: body)
                        new_body.add(t.getCopy());
                return new Clause(new_head,new_body);
        }
        
        public Term getHead(){
                return head;
        }
        
        public List<Term> getBody(){
                return body;
        }
}
