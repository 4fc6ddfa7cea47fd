package net.selronor.prolog;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A term is a functor, or a constant when it has no arguments, or a variable. Terms compare by
 * kind, name and arguments.
 */
public class Term
{
	public enum termType{
			FUNCTOR,
			VARIABLE
	}
	
	private termType type;
	private String name;
	private List<Term> childs;
	
	/**
	 * A null argument list becomes an empty one. A given list is kept, not copied.
	 */
	public Term(termType t,String name, List<Term> children){
			if(children != null)
				childs = children;
			else
				childs = new LinkedList<Term>();
			this.name = name;
			type = t;
	}

	public static Term newFunctor(String name,List<Term> childs){
		return new Term(termType.FUNCTOR,name,childs);
	}

	public static Term newFunctor(String name,Term child){
		List<Term> l = new LinkedList<Term>();
		l.add(child);
		return newFunctor(name,l);
	}

	public static Term newConstant(String name){
		// The cast picks the List overload. A bare null would match both newFunctor methods.
		return newFunctor(name,(List)null);
	}
		
	public static Term newVariable(String name){
		return new Term(termType.VARIABLE,name,null);
	}

	public String toString(){
		if(type == termType.FUNCTOR){
				if(childs.isEmpty())
					return name;
				else{
					String rv = name + "(";
					for(Term t: childs)
					rv += t.toString() + ",";
					// Drops the comma after the last argument, e.g. f(a,b).
					rv = rv.substring(0,rv.length()-1) + ")";
					return rv;
				}
		}else if(type == termType.VARIABLE)
			return name;
		
		return "#UNK-TYPE#";
	}

	/**
	 * A constant hash lets HashMap lookups use the structural equals. Same-named variables then
	 * meet as one key, and all terms share one bucket.
	 */
	public int hashCode(){
		return 0;
	}

	/**
	 * Variables with the same name are equal. So X written twice is one key in a substitution map.
	 */
	public boolean equals(Object o){
		if(o.getClass() != this.getClass())
				return false;
		boolean rv;
		Term t = (Term)o;
		if(t.getType() == this.type &&
				t.getChilds().size() == this.childs.size()){
			rv = this.name.equals(t.getName());
			if(!rv)
				return false;
			List<Term> other_childs = t.getChilds();
			for(int i=0;i<childs.size();i++)
				rv = rv && childs.get(i).equals(other_childs.get(i));
			return rv;
		}else
			return false;
	}

	//Simple pattern matching for Terms, recursing into the children
	public boolean unifies(Term t){
			//A Variable found twice must match both of its Terms
			try{
					// substitute throws on clashing functors or a variable inside its own term.
					// That is the failure case.
					substitute(t);
			}catch(RuntimeException e){
					return false;
			}
			// With a variable on either side, a successful substitute is enough.
			if(this.type == termType.VARIABLE || t.getType() == termType.VARIABLE)
				return true;
			// Otherwise names and arity must match, and each pair of arguments must unify.
			if(t.getName().equals(this.name) && t.getChilds().size() == this.childs.size()){
					boolean rv = true;
					List<Term> t_childs = t.getChilds();
					for(int i=0;i<childs.size();i++)
							rv = rv && childs.get(i).unifies(t_childs.get(i));
					return rv;
			}else
					return false;
	}
	//Generate substitutions that matches both terms
	public Map<Term,Term> substitute(Term t){
			return substitute(t,new HashMap<Term,Term>());
	}
	//Same, adding to the substitutions rv found so far
	private Map<Term,Term> substitute(Term t,Map<Term,Term> rv){
			// Equal terms need no binding.
			if(this == t || t.equals(this))
					return rv;
			if(this.type == termType.FUNCTOR && t.getType() == termType.VARIABLE){
					//If the Variable is already bound, match its Term instead
					//Then go down the Tree
					if(rv.get(t)!=null && !this.equals(rv.get(t)))
							return substitute(rv.get(t),rv);
					//A Variable bound to a Term that holds it would never end
					if(PrologMain.exhaust_term(this,rv).holds(t))
							throw new RuntimeException("Variable found in its own Term.");
					rv.put(t,this);
			}else if(this.type == termType.VARIABLE && t.getType() == termType.FUNCTOR){
					//If the Variable is already bound, match its Term instead
					//Then go down the Tree
					if(rv.get(this)!=null && !t.equals(rv.get(this)))
							return rv.get(this).substitute(t,rv);
					// The occurs check: X against f(X) is rejected.
					if(PrologMain.exhaust_term(t,rv).holds(this))
							throw new RuntimeException("Variable found in its own Term.");
					rv.put(this,t);
			}else if(this.type == termType.VARIABLE && t.getType() == termType.VARIABLE){
					// Two variables: an existing binding on either side is followed first.
					// Otherwise t is bound to this.
					if(rv.get(t)!=null)
							return substitute(rv.get(t),rv);
					if(rv.get(this)!=null)
							return rv.get(this).substitute(t,rv);
					rv.put(t,this);
			}else if(!t.getName().equals(this.name) || t.getChilds().size() != this.childs.size())
					//Functors that differ, as a bound Variable's Term and another one
					throw new RuntimeException("Variable already bound.");
			// Arguments share one map, so a variable must agree across them. f(X,X) against f(a,b)
			// binds X to a, then a against b throws.
			List<Term> his_children = t.getChilds();
			if(this.childs.size() == his_children.size())
					for(int i=0;i<childs.size();i++)
							childs.get(i).substitute(his_children.get(i),rv);
			return rv;
	}
	//True if the Variable v is found in this Term
	private boolean holds(Term v){
			boolean rv = this.equals(v);
			for(Term c: childs)
					rv = rv || c.holds(v);
			return rv;
	}
	
	/**
	 * Replaces matches one level deep. A replacement is not itself substituted, which is why
	 * exhaust_term repeats this.
	 */
	public Term applySubstitutions(Map<Term,Term> subs){
			Term new_term;
			//If there's a substitution for this Term, return this one
			if((new_term=subs.get(this)) != null)
					return new_term;
			//If there's no substitution for this, apply it to each child
			List<Term> new_childs = new LinkedList<Term>();
			for(Term t: childs){
					new_childs.add(t.applySubstitutions(subs));
			}
			// Always builds a new term, leaving this one unchanged.
			return new Term(type,name,new_childs);
	}
	
	public termType getType(){
			return type;
	}
	
	public String getName(){
			return name;
	}
	
	public List<Term> getChilds(){
			return childs;
	}
	
	/**
	 * Renames variables by a counted suffix, e.g. X, X#1, X#2. Parsed names cannot contain '#', so
	 * renamed variables never collide with written ones. Functor names are kept.
	 */
	public Term getCopy(){
		String new_name = name;
		if(type == termType.VARIABLE){
			String[] halves = new_name.split("#");
			if(halves.length < 2)
				new_name = new_name + "#1";
			else
				new_name = halves[0] + "#" + Integer.toString(Integer.parseInt(halves[1])+1);
		}
		Term rv;
		if(childs.isEmpty())
				rv = new Term(type,new_name,null);
		else{
				List<Term> new_children = new LinkedList<Term>();
				for(Term t: childs)
						new_children.add(t.getCopy());
				rv = new Term(type,new_name,new_children);
		}
		return rv;
	}
	
	
}
